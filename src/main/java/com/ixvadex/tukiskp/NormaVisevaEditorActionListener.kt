/*
 * Ends editing on the Done key: the view's focus is cleared before hideKeyboard is called, and
 * since the object keeps nothing between calls it may be set on several views at once.
 */
package com.ixvadex.tukiskp

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * Consumes only the Done action; returning false lets the view handle every other action.
 */
object NormaVisevaEditorActionListener : TextView.OnEditorActionListener{
    override fun onEditorAction(
            view: TextView,
            actionId: Int,
            event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            view.apply {
                clearFocus()
                hideKeyboard()
                return true
            }
        }
        return false
    }
}
