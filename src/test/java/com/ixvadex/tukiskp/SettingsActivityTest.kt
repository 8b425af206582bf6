/*
 * Exercises SettingsActivity the way a user reaches it: saveProfile stores a profile before each
 * test, open follows a crop button's intent from MainActivity, and the helpers type into fields,
 * enter a rate of 100 and a mass of 1000, and press buttons for a set time on the main looper's
 * clock. Results are read back as displayed text, so every expected number is the formatted
 * string.
 */
package com.ixvadex.tukiskp

import android.os.Looper
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * The same default preferences the app reads, so what saveProfile writes is what the activity
     * finds.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun saveProfile() {
        // These numbers match what MainActivityTest expects a save of width 2.5 and diameter 500
        // to store for grass, corn and giliv.
        prefs.set("profile", convertObjToJson(Profile("СКП", 2.5, 500, 1.5708, 4000.0, 2546.48, 1980, 1250)))
    }

    /** Opens the calculator from the main screen's crop button, as a user does. */
    private fun open(button: Int = R.id.zernovieButton): SettingsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(button).performClick()
        // Building from the intent the click produced gives the activity exactly the extras
        // MainActivity sends for that button.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
            .also { looper.idle() }
    }

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SettingsActivity.type(id: Int, text: String) {
        findViewById<EditText>(id).setText(text)
        looper.idle()
    }

    private fun SettingsActivity.calculate() {
        // Rate 100 and mass 1000 are the inputs behind the gear and rate numbers the tests assert.
        type(R.id.normaVisevaEditText, "100")
        type(R.id.tukiMassEditText, "1000")
    }

    /** A press ending in ACTION_CANCEL is one that a parent, such as the scroll view, took over. */
    private fun SettingsActivity.press(id: Int, holdMillis: Long = 0, end: Int = MotionEvent.ACTION_UP) {
        val button = findViewById<View>(id)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // idleFor advances the looper's clock, so a 1700 ms hold runs exactly the delayed tasks
        // due in that time without waiting in real time.
        looper.idleFor(Duration.ofMillis(holdMillis))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 0f, 0f, 0))
        // Two seconds outlast the 1000 ms plus 200 ms delay, so a repeat that survived the release
        // would still fire and change the asserted text.
        looper.idleFor(Duration.ofSeconds(2))
    }

    /**
     * At xxhdpi one dp is three pixels, so any size difference between the variator and sample
     * texts would far exceed the 0.01 tolerance.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    fun grainAndGrassOpenWithTheirTitleAndTable() {
        val grain = open()
        val variatorSize = grain.findViewById<TextView>(R.id.variatorTextView).textSize
        assertEquals(grain.findViewById<TextView>(R.id.sampleTextView).textSize, variatorSize, 0.01f)
        assertEquals("СКП - 2.5 - 500", grain.text(R.id.titleTextView))
        assertEquals("Зерновые", grain.text(R.id.titleText))
        assertEquals("8.0", grain.text(R.id.variatorTextView))
        assertEquals("8.0", grain.text(R.id.zazorTextView))
        grain.calculate()
        assertEquals("13", grain.text(R.id.oborotiCountTextView))

        // With identical rate and mass the grain screen shows 13 on oborotiCountTextView and the
        // grass screen 20, so the button chosen changes the result.
        val grass = open(R.id.traviButton)
        assertEquals("Травы", grass.text(R.id.titleText))
        grass.calculate()
        assertEquals("20", grass.text(R.id.oborotiCountTextView))
    }

    @Test
    fun rateAndMassGiveGearsAndRates() {
        val activity = open()
        activity.calculate()

        // At variator 8.0 and zazor 8.0 these inputs give 19 stars, gears 16 and 39, a raschet
        // norm of 103.4 and a korrect norm of 103, and percents 113 and 93.
        assertEquals("19", activity.text(R.id.starsTextView))
        assertEquals("16", activity.text(R.id.topGearTextView))
        assertEquals("39", activity.text(R.id.bottomGearTextView))
        assertEquals("103.4", activity.text(R.id.raschetNormaTextView))
        assertEquals("103", activity.text(R.id.korrectNormaTextView))
        assertEquals("113", activity.text(R.id.percentUpTextView))
        assertEquals("93", activity.text(R.id.percentDownTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.percentTextView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.oborotiCountTextView).visibility)
        assertNotNull(activity.findViewById<View>(R.id.topGearTextView).animation)

        activity.type(R.id.tukiMassEditText, ".")
        // A lone dot or an empty mass hides oborotiCountTextView again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.oborotiCountTextView).visibility)
        activity.type(R.id.tukiMassEditText, "")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.oborotiCountTextView).visibility)
    }

    @Test
    fun variatorStepsRepeatsWhileHeldAndStopsAtItsEnds() {
        val activity = open()
        activity.calculate()
        // Zero-length presses take one step each; the trailing idle shows the release cancelled
        // the queued repeat.
        activity.press(R.id.variatorDownButton)
        assertEquals("7.75", activity.text(R.id.variatorTextView))
        activity.press(R.id.variatorUpButton)
        assertEquals("8.0", activity.text(R.id.variatorTextView))
        activity.press(R.id.variatorUpButton)
        assertEquals("8.25", activity.text(R.id.variatorTextView))
        // A press ending in ACTION_CANCEL also steps once, as the listeners treat CANCEL like UP.
        activity.press(R.id.variatorUpButton, end = MotionEvent.ACTION_CANCEL)
        assertEquals("8.5", activity.text(R.id.variatorTextView))
        activity.press(R.id.variatorDownButton, end = MotionEvent.ACTION_CANCEL)
        assertEquals("8.25", activity.text(R.id.variatorTextView))

        // the press steps once, then from 1.2 s on every 200 ms: 1 + 3 steps in 1.7 s
        activity.press(R.id.variatorUpButton, 1700)
        assertEquals("9.25", activity.text(R.id.variatorTextView))
        // 100 / 0.1738527 / 0.2312 is nearest the 2412 entry of 24 stars
        assertEquals("24", activity.text(R.id.starsTextView))
        // Holds of 6 s and 15 s give far more steps than remain, so the text stopping at 15.0 and
        // at 1.0 shows the ends of the list.
        activity.press(R.id.variatorUpButton, 6000)
        assertEquals("15.0", activity.text(R.id.variatorTextView))
        activity.press(R.id.variatorDownButton, 15000)
        assertEquals("1.0", activity.text(R.id.variatorTextView))
    }

    @Test
    fun gapStepsWithTheCorrectedRateAndStopsAtItsEnds() {
        val activity = open()
        activity.calculate()
        // Each zazor step also rewrites the korrect norm: 102 at 7.0, 103 at 8.0 and 104 at 9.0
        // for the same inputs.
        activity.press(R.id.zazorDownButton)
        assertEquals("7.0", activity.text(R.id.zazorTextView))
        assertEquals("102", activity.text(R.id.korrectNormaTextView))
        activity.press(R.id.zazorUpButton)
        activity.press(R.id.zazorUpButton)
        assertEquals("9.0", activity.text(R.id.zazorTextView))
        assertEquals("104", activity.text(R.id.korrectNormaTextView))
        activity.press(R.id.zazorUpButton, end = MotionEvent.ACTION_CANCEL)
        assertEquals("10.0", activity.text(R.id.zazorTextView))
        activity.press(R.id.zazorDownButton, end = MotionEvent.ACTION_CANCEL)
        assertEquals("9.0", activity.text(R.id.zazorTextView))

        // Three-second holds run the zazor to its ends, 12.0 and 4.0; at 4.0 korrectNormaTextView
        // is expected to read 95.3.
        activity.press(R.id.zazorUpButton, 3000)
        assertEquals("12.0", activity.text(R.id.zazorTextView))
        activity.press(R.id.zazorDownButton, 3000)
        assertEquals("4.0", activity.text(R.id.zazorTextView))
        assertEquals("95.3", activity.text(R.id.korrectNormaTextView))
    }

    @Test
    fun rateStepsAndStopsAtItsEnds() {
        val activity = open()
        activity.press(R.id.normaVisevaUpButton)
        assertEquals("1", activity.text(R.id.normaVisevaEditText))
        activity.press(R.id.normaVisevaUpButton, end = MotionEvent.ACTION_CANCEL)
        assertEquals("2", activity.text(R.id.normaVisevaEditText))
        activity.press(R.id.normaVisevaDownButton, end = MotionEvent.ACTION_CANCEL)
        assertEquals("1", activity.text(R.id.normaVisevaEditText))
        // A 1.6 s hold from 1 lasts into the repeat, yet the field stays at 0.
        activity.press(R.id.normaVisevaDownButton, 1600)
        assertEquals("0", activity.text(R.id.normaVisevaEditText))

        activity.type(R.id.normaVisevaEditText, "998")
        // Likewise 998 rises to 999 and the repeat cannot pass it; a single minus press then
        // brings it back to 998.
        activity.press(R.id.normaVisevaUpButton, 1600)
        assertEquals("999", activity.text(R.id.normaVisevaEditText))
        activity.press(R.id.normaVisevaDownButton)
        assertEquals("998", activity.text(R.id.normaVisevaEditText))
    }

    @Test
    fun rateBeyondTheGearsWarnsAfterAPause() {
        val activity = open()
        activity.type(R.id.normaVisevaEditText, "999")
        activity.type(R.id.tukiMassEditText, "1000")
        // The pause is slept in real time rather than advanced with idleFor; idle afterwards runs
        // whatever was posted back to the main looper.
        Thread.sleep(1500)
        looper.idle()
        // Rate 999 against mass 1000 lies past the gears at one end and rate 1 at the other, each
        // giving its own snackbar message.
        assertEquals("Ограничение передач - уменьшите норму", activity.text(R.id.snackbar_text))

        activity.type(R.id.normaVisevaEditText, "1")
        Thread.sleep(1500)
        looper.idle()
        assertEquals("Ограничение передач - увеличьте норму", activity.text(R.id.snackbar_text))
    }

    @Test
    fun controlSampleSetsTheCoefficientThatLaterStartsReuse() {
        val activity = open()
        activity.findViewById<View>(R.id.ctrlNaveskaEditText).performClick()
        looper.idle()
        assertEquals(0, activity.supportFragmentManager.fragments.size)

        activity.calculate()
        activity.findViewById<View>(R.id.ctrlNaveskaEditText).performClick()
        looper.idle()
        val dialog = (activity.supportFragmentManager.fragments.single() as NaveskaDialogFragment).requireView()
        assertEquals("1.0", dialog.findViewById<TextView>(R.id.ystanovleniiKoefTextView).text.toString())
        dialog.findViewById<EditText>(R.id.kontrolnaiNaveskaEditText).setText(".")
        dialog.findViewById<Button>(R.id.saveButton).performClick()
        assertFalse(prefs.contains("keffUdobr"))
        dialog.findViewById<EditText>(R.id.kontrolnaiNaveskaEditText).setText("206.8")
        val koeff = dialog.findViewById<TextView>(R.id.priniatiiKoeffTextView).text.toString()
        assertEquals(0.2, koeff.toDouble(), 0.001)
        dialog.findViewById<Button>(R.id.saveButton).performClick()
        looper.idle()

        // The coefficient is stored as the same string the dialog displayed, and the field shows
        // 206, dropping the fraction of 206.8 rather than rounding it to 207.
        assertEquals(koeff, prefs.getString("keffUdobr", null))
        assertEquals("206", activity.text(R.id.ctrlNaveskaEditText))
        // a fifth of the coil volume needs five times the turns: the top of the table
        assertEquals("14", activity.text(R.id.starsTextView))

        val next = open()
        next.calculate()
        next.findViewById<View>(R.id.ctrlNaveskaEditText).performClick()
        looper.idle()
        val nextDialog = next.supportFragmentManager.fragments.single().requireView()
        // A fresh activity reads keffUdobr back, so its dialog starts from the saved coefficient
        // instead of 1.0.
        assertEquals(koeff, nextDialog.findViewById<TextView>(R.id.ystanovleniiKoefTextView).text.toString())
    }

    @Test
    fun doneAndTouchOutsideHideTheKeyboard() {
        val activity = open()
        val imm = activity.getSystemService(InputMethodManager::class.java)
        val keyboard = shadowOf(imm)
        for (id in listOf(R.id.normaVisevaEditText, R.id.tukiMassEditText)) {
            val field = activity.findViewById<EditText>(id)
            field.requestFocus()
            // The keyboard is reopened before each field, so every Done is checked on its own.
            imm.showSoftInput(field, 0)
            field.onEditorAction(EditorInfo.IME_ACTION_DONE)
            assertFalse(field.hasFocus())
            assertFalse(keyboard.isSoftInputVisible)
        }
        imm.showSoftInput(activity.findViewById(R.id.tukiMassEditText), 0)
        // A touch on the activity itself, outside any field, must also close the keyboard.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun instructionButtonOpensInstructions() {
        val activity = open()
        activity.findViewById<Button>(R.id.instructionButton).performClick()
        assertEquals(InstructionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
