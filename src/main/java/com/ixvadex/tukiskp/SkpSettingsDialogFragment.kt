/*
 * Lets the user edit a name, a width and a diameter, prefilled from the profile JSON in default
 * shared preferences. On save it validates the fields, sends a title to the host activity, derives
 * further values and stores everything as a new profile. The preferences are fetched in
 * onCreateView, before onViewCreated reads them, and the listener is taken from the host activity
 * on attach.
 */
package com.ixvadex.tukiskp

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SkpSettingsDialogFragment : DialogFragment() {
    /**
     * The host activity, cast in onAttach, receives either the built title or the validation
     * error.
     */
    private lateinit var mListener: NoticeDialogListener
    private lateinit var sPref: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        sPref = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        return inflater.inflate(R.layout.skp_settings_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a stored profile the fields stay empty; otherwise the saved name, width and
        // diameter are written back as editable text.
        if (sPref.contains("profile")) {
            val profile: Profile = Gson().fromJson(
                sPref.getString("profile", ""),
                object : TypeToken<Profile>() {}.type
            )
            requireView().findViewById<EditText>(R.id.nameEditText).setText(profile.name)
            requireView().findViewById<EditText>(R.id.widthEditText)
                .setText(profile.width.toString())
            requireView().findViewById<EditText>(R.id.diameterEditText)
                .setText(profile.diameter.toString())
        }

        requireView().findViewById<Button>(R.id.saveButton).setOnClickListener {
            // The name must not be empty, and width and diameter must parse as Double and Int.
            if (requireView().findViewById<EditText>(R.id.nameEditText).text.isEmpty() ||
                requireView().findViewById<EditText>(R.id.widthEditText).text.toString().toDoubleOrNull() == null ||
                requireView().findViewById<EditText>(R.id.diameterEditText).text.toString().toIntOrNull() == null
            ) {
                // The dialog stays open on an error so the fields can be corrected.
                mListener.onDialogFieldError("Заполните все поля")
            } else {
                // Width is rounded to one decimal only for the title: 2.47 becomes round(24.7) =
                // 25, then 2.5, giving for example "name - 2.5 - 600"; the diameter appears as
                // typed.
                mListener.onSkpTitleChanged(
                    requireView().findViewById<EditText>(R.id.nameEditText).text.toString() + " - " +
                            Math.round(requireView().findViewById<EditText>(R.id.widthEditText).text.toString().toDouble() * 10) / 10.0 + " - " +
                            requireView().findViewById<EditText>(R.id.diameterEditText).text
                )
                // circumference from the diameter, divided by 1000
                val circle = requireView().findViewById<EditText>(R.id.diameterEditText).text.toString().toInt() * Math.PI / 1000
                // For a width of 2.5 this gives 4000.
                val giliv = 10000 / requireView().findViewById<EditText>(R.id.widthEditText).text.toString().toDouble()
                // With diameter 600, circle is about 1.885, so 4000 / 1.885 is about 2122.
                val obqdSkp = giliv / circle
                // Evaluated left to right: 7 * 2122 / 12 * 16 is about 19806.
                val viqtraSkp = 7 * obqdSkp / 12 * 16

                // The last two values are truncated toward zero: 19806 / 12 (about 1650.5) is
                // stored as 1650, and 19806 / 19 (about 1042.4) as 1042; the new profile replaces
                // any earlier one under the same key.
                sPref.set(
                    "profile", convertObjToJson(
                        Profile(
                            requireView().findViewById<EditText>(R.id.nameEditText).text.toString(),
                            requireView().findViewById<EditText>(R.id.widthEditText).text.toString()
                                .toDouble(),
                            requireView().findViewById<EditText>(R.id.diameterEditText).text.toString().toInt(),
                            circle,
                            giliv,
                            obqdSkp,
                            (viqtraSkp.div(12)).toInt(),
                            (viqtraSkp.div(19)).toInt()
                        )
                    )
                )

                dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement NoticeDialogListener, or this cast throws
        // ClassCastException when the fragment attaches.
        mListener = activity as NoticeDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A touch that reaches the dialog itself while some view holds focus hides the soft
        // keyboard before normal handling.
        val dialog = object : Dialog(requireActivity(), theme) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (currentFocus != null) {
                    findViewById<ConstraintLayout>(R.id.root).hideKeyboard()
                }
                return super.onTouchEvent(event)
            }
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not dismiss, so the dialog closes itself only after
        // a valid save.
        isCancelable = false

        return dialog
    }

    interface NoticeDialogListener {
        fun onSkpTitleChanged(title: String)
        fun onDialogFieldError(error: String)
    }
}
