/*
 * Drives the hold-to-repeat down button of the zazor setting. Each step moves
 * activity.zazorPosition one place back in activity.zazorClapanaList, shows the entry's value in
 * zazorTextView and recomputes korrectNormaTextView from activity.defaultRaschetnaNorma and that
 * entry's ratio, so the norm follows the chosen entry. The first step runs on ACTION_DOWN;
 * zazorDownRunnable takes over through the activity's two handlers, which UP or CANCEL clear.
 */
package com.ixvadex.tukiskp

import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToLong

/**
 * Steps once on press; 1000 ms later zazorDownRunnable is posted with a further 200 ms delay.
 */
class ZazorDownTouchListener(private val activity: SettingsActivity,
                        private val zazorDownRunnable: ZazorDownRunnable
): View.OnTouchListener {
    override fun onTouch(
            view: View?,
            event: MotionEvent): Boolean {
        when(event.action) {
            // Both texts are rewritten only when the index moves; at index 0 the press still
            // queues the delayed repeat.
            MotionEvent.ACTION_DOWN -> {
                //нажатие

                if (activity.zazorPosition > 0) {
                    // Stops at index 0, never indexing below the first entry.
                    activity.zazorPosition--
                    activity.findViewById<AppCompatTextView>(R.id.zazorTextView).text = activity.zazorClapanaList[activity.zazorPosition].value.toString()
                    // Norm is defaultRaschetnaNorma times the entry's ratio, rounded: 100 × 1.05
                    // gives 105.
                    activity.findViewById<AppCompatTextView>(R.id.korrectNormaTextView).text = (activity.defaultRaschetnaNorma * activity.zazorClapanaList[activity.zazorPosition].ratio)
                            .roundToLong().toString()
                }

                //действие через секунду
                activity.handlerTouch.postDelayed({

                    //каждые две десятых секунды
                    activity.handlerReqursia.postDelayed(zazorDownRunnable, 200)
                }, 1000)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                //отпускание
                activity.handlerTouch.removeCallbacksAndMessages(null)
                // Null clears every pending callback on both handlers, including the unstarted
                // repeat.
                activity.handlerReqursia.removeCallbacksAndMessages(null)
            }
            else -> {}
        }
        // Returning true keeps the gesture here so the release arrives and cancels the queued
        // steps.
        return true
    }
}
