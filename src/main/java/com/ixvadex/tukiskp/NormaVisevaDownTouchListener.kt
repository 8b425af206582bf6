/*
 * Drives the hold-to-repeat minus button of normaVisevaEditText. ACTION_DOWN lowers the field by
 * one at once, then queues on activity.handlerTouch a task that posts normaVisevaDownRunnable to
 * activity.handlerReqursia; ACTION_UP or ACTION_CANCEL empties both handlers. Every step listener
 * shares these activity handlers, so releasing any button drops all pending steps.
 */
package com.ixvadex.tukiskp

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

/**
 * Lowers the field once on press; after 1000 ms normaVisevaDownRunnable repeats every 200 ms.
 */
class NormaVisevaDownTouchListener(private val activity: SettingsActivity,
                              private val normaVisevaDownRunnable: NormaVisevaDownRunnable
): View.OnTouchListener {
    override fun onTouch(
            view: View?,
            event: MotionEvent): Boolean {
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                //нажатие

                if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text!!.isNotEmpty()) {
                    // Empty text is left alone, and 0 is the floor, so it never goes negative.
                    if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() != 0) {
                        // The text is parsed again and the decrement written back as text, so "12"
                        // becomes "11".
                        activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).setText((activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() - 1).toString())
                    }
                }

                //действие через секунду
                activity.handlerTouch.postDelayed({

                    //каждые две десятых секунды
                    activity.handlerReqursia.postDelayed(normaVisevaDownRunnable, 200)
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
        // Returning true keeps the gesture with this view, which is what brings it the UP or
        // CANCEL that stops the repeat.
        return true
    }
}
