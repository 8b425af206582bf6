/*
 * Checks the main screen through Robolectric: start builds and idles MainActivity, dialog looks up
 * its open DialogFragment, and fillAndSave types the three profile fields and clicks save. Each
 * test begins with empty preferences, so the first start shows the profile dialog.
 */
package com.ixvadex.tukiskp

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * Idling after setup runs work posted during start, so a dialog the activity opens that way is
     * attached when the test looks.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun MainActivity.dialog() =
        supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()

    private fun MainActivity.fillAndSave(name: String, width: String, diameter: String) {
        val view = dialog()!!.requireView()
        view.findViewById<EditText>(R.id.nameEditText).setText(name)
        view.findViewById<EditText>(R.id.widthEditText).setText(width)
        view.findViewById<EditText>(R.id.diameterEditText).setText(diameter)
        view.findViewById<Button>(R.id.saveButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstRunOpensProfileDialogThatCannotBeCancelled() {
        val activity = start()
        val dialog = activity.dialog()
        assertTrue(dialog is SkpSettingsDialogFragment)
        // A first run has no profile, so back or a touch outside must not dismiss the dialog.
        assertFalse(dialog!!.isCancelable)

        // a touch outside the fields hides the keyboard while a field has focus
        val name = dialog.requireView().findViewById<EditText>(R.id.nameEditText)
        val imm = activity.getSystemService(InputMethodManager::class.java)
        name.requestFocus()
        imm.showSoftInput(name, 0)
        // The touch at 0,0 lands outside any field, and the dialog is expected to hide the
        // keyboard in answer.
        dialog.requireDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun savingProfileStoresItAndSetsTitle() {
        val activity = start()
        activity.fillAndSave("СКП", "2.5", "500")

        // Entering width 2.5 and diameter 500 must give grass 1980, corn 1250 and giliv 4000.0,
        // and the title joins name, width and diameter with " - ".
        val profile = Gson().fromJson(prefs.getString("profile", null), Profile::class.java)
        assertEquals(1980, profile.grass)
        assertEquals(1250, profile.corn)
        assertEquals(4000.0, profile.giliv, 1e-9)
        assertEquals("СКП - 2.5 - 500", activity.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertNull(activity.dialog())
    }

    @Test
    fun emptyOrNonNumericFieldShowsSnackbarAndKeepsDialog() {
        val activity = start()
        // A lone dot and an empty field are both rejected: nothing is stored and the dialog stays
        // added, with the snackbar's message shown.
        activity.fillAndSave("СКП", ".", "500")
        assertFalse(prefs.contains("profile"))
        activity.fillAndSave("СКП", "", "500")

        assertFalse(prefs.contains("profile"))
        assertEquals("Заполните все поля", activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertTrue(activity.dialog()!!.isAdded)
    }

    @Test
    fun laterStartShowsSavedProfileAndMenuReopensDialogFilledIn() {
        // Within one test the preferences persist, so the second start finds the saved profile and
        // opens no dialog.
        start().fillAndSave("СКП", "2.46", "500")

        val activity = start()
        assertNull(activity.dialog())
        // The title shows width 2.46 as "2.5" while the reopened dialog keeps the typed "2.46", so
        // the rounding is in the title alone.
        assertEquals("СКП - 2.5 - 500", activity.findViewById<TextView>(R.id.titleTextView).text.toString())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.profile))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2.46", activity.dialog()!!.requireView().findViewById<EditText>(R.id.widthEditText).text.toString())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.ourCompany))
        // The ourCompany item is expected to start an ACTION_VIEW intent rather than a screen of
        // the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun instructionButtonOpensInstructions() {
        val activity = start()
        activity.findViewById<Button>(R.id.instructionButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(InstructionActivity::class.java.name, intent.component!!.className)

        val instructions = Robolectric.buildActivity(InstructionActivity::class.java, intent).setup().get()
        // The instruction layout is expected to be a ScrollView whose first child is the TextView
        // holding instruction_text.
        val scroll = instructions.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ScrollView
        val text = scroll.getChildAt(0) as TextView
        assertEquals(instructions.getString(R.string.instruction_text), text.text.toString())
    }
}
