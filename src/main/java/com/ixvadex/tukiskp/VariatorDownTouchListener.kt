/*
 * Drives the hold-to-repeat down button of the variator. activity.ratioPosition indexes
 * activity.variatorList, and each step moves it one place back and shows that entry's value in
 * variatorTextView; position and list live on the activity, so the up and down listeners step the
 * same index. The first step happens on ACTION_DOWN, the repeat goes to variatorDownRunnable
 * through the activity's two handlers, and UP or CANCEL clears both.
 */
package com.ixvadex.tukiskp

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

/**
 * Steps once on press; after 1000 ms variatorDownRunnable starts repeating every 200 ms.
 */
class VariatorDownTouchListener(private val activity: SettingsActivity,
                           private val variatorDownRunnable: VariatorDownRunnable
): View.OnTouchListener {
    override fun onTouch(
            view: View?,
            event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                //нажатие

                if (activity.ratioPosition > 0) {
                    // Stops at index 0, never indexing below the first entry.
                    activity.ratioPosition--
                    activity.findViewById<AppCompatTextView>(R.id.variatorTextView).text = activity.variatorList[activity.ratioPosition].value.toString()
                }

                //действие через секунду
                activity.handlerTouch.postDelayed({

                    //каждые две десятых секунды
                    activity.handlerReqursia.postDelayed(variatorDownRunnable, 200)
                }, 1000)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                //отпускание
                activity.handlerTouch.removeCallbacksAndMessages(null)
                // Null clears every pending callback on both handlers, ending the repeat loop.
                activity.handlerReqursia.removeCallbacksAndMessages(null)
            }
            else -> {}
        }
        // True claims the gesture, so the release that cancels the repeat is delivered here.
        return true
    }
}
