/*
 * Dialog for checking a control sample. The caller passes the calculated norm and the current
 * coefficient as string arguments. As the user types a sample value, the accepted coefficient is
 * recomputed as sample / norm / 10. Saving sends the sample and the shown coefficient to the host
 * activity, which must implement NoticeDialogListener, and then dismisses the dialog. Pressing
 * Done, or touching outside the fields, hides the keyboard.
 */
package com.ixvadex.tukiskp

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.DialogFragment

import kotlinx.android.synthetic.main.naveska_dialog_fragment.*

class NaveskaDialogFragment : DialogFragment() {

    // Stays 0.0 when no "norma" argument is given; then a positive sample gives Infinity and a
    // zero sample gives NaN.
    private var raschetnaNorma: Double = 0.0
    private var kefUdobrenii: Double = 0.0
    // Assigned in onAttach, which runs before the view callbacks that call it.
    private lateinit var mListener: NoticeDialogListener

    interface NoticeDialogListener {
        fun onChangeKoeffAndNorma(norma: Double, koeff: Double)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.naveska_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        kontrolnaiNaveskaEditText.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    v.clearFocus()
                    v.hideKeyboard()
                    true
                }
                else -> false
            }
        }

        arguments?.let {
            if (it.containsKey("norma")) {
                raschetnaNorma = it.getString("norma")!!.toDouble()
            }
            ystanovleniiKoefTextView.text = it.getString("koeff")
        }
        kontrolnaiNaveskaEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A field that is not a number is skipped, so clearing the input leaves the last
                // coefficient shown.
                if (s != null && s.toString().toDoubleOrNull() != null) {
                    // Example: a sample of 50 with a norm of 250 gives 50 / 250 / 10 = 0.02.
                    priniatiiKoeffTextView.text = ((s.toString()
                        .toDouble() / raschetnaNorma) / 10).toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        saveButton.setOnClickListener {
            // Saving needs a numeric sample value. The coefficient is read back from its TextView,
            // so the shown value is the one sent.
            if (kontrolnaiNaveskaEditText.text.toString().toDoubleOrNull() != null) {
                mListener.onChangeKoeffAndNorma(
                    kontrolnaiNaveskaEditText.text.toString()
                        .toDouble(), priniatiiKoeffTextView.text.toString()
                        .toDouble()
                )
                dismiss()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host activity that does not implement the interface fails here with a
        // ClassCastException.
        mListener = activity as NoticeDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Dialog.onTouchEvent runs only for touches that no view in the window handled, so taps on
        // empty space hide the keyboard.
        return object : Dialog(requireActivity(), theme) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (currentFocus != null) {
                    root.hideKeyboard()
                }
                return super.onTouchEvent(event)
            }
        }.apply {
            // The title feature must be requested before the content is set, which the
            // DialogFragment does later when it attaches its view.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

}
