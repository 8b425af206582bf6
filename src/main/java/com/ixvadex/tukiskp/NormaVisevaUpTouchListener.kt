/*
 * Drives the hold-to-repeat plus button of normaVisevaEditText. ACTION_DOWN raises the field by
 * one straight away, then a task on activity.handlerTouch waits a second and posts
 * normaVisevaUpRunnable to activity.handlerReqursia; ACTION_UP or ACTION_CANCEL clears both
 * handlers. The handlers are the activity's and are shared by all step listeners, so any release
 * cancels every queued step.
 */
package com.ixvadex.tukiskp

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

/**
 * Raises the field once on press; after 1000 ms normaVisevaUpRunnable repeats every 200 ms.
 */
class NormaVisevaUpTouchListener(private val activity: SettingsActivity,
                            private val normaVisevaUpRunnable: NormaVisevaUpRunnable
): View.OnTouchListener {
    override fun onTouch(
            view: View?,
            event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                //нажатие

                if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text!!.isEmpty()) {
                    // An empty field starts at 1, as if counting up from 0.
                    activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).setText(1.toString())
                } else {
                    // 999 is the ceiling, keeping the value to at most three digits.
                    if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() != 999) {
                        // Parses the current text and writes back one more as text, so "41"
                        // becomes "42".
                        activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).setText((activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() + 1).toString())
                    }
                }

                //действие через секунду
                activity.handlerTouch.postDelayed({

                    //каждые две десятых секунды
                    activity.handlerReqursia.postDelayed(normaVisevaUpRunnable, 200)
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
        // Consuming the DOWN keeps later events of the gesture coming here, including the UP or
        // CANCEL that ends the repeat.
        return true
    }
}
