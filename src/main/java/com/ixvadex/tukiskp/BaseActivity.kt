/*
 * Hides the soft keyboard whenever a touch reaches the activity itself, using the root view each
 * subclass supplies.
 */
package com.ixvadex.tukiskp

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getRootView(): View

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        getRootView().hideKeyboard()
        return super.onTouchEvent(event)
    }

}
