/*
 * Moves zazorPosition one entry up in zazorClapanaList and shows the entry's value and the scaled
 * norm, rounded as in 1.234 × 100 → 123 → 1.23; it stops at the last index.
 */
package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatTextView

class ZazorUpRunnable(private val activity: SettingsActivity) : Runnable {
    override fun run() {
        if (activity.zazorPosition < activity.zazorClapanaList.size - 1) {
            activity.zazorPosition++
            activity.findViewById<AppCompatTextView>(R.id.zazorTextView).text =
                activity.zazorClapanaList[activity.zazorPosition].value.toString()

            activity.findViewById<AppCompatTextView>(R.id.korrectNormaTextView).text =
                (Math.round(
                    activity.defaultRaschetnaNorma * activity.zazorClapanaList[activity.zazorPosition].ratio * 100
                ) / 100.0).toString()
        }
        // It keeps rescheduling itself every 200 ms, even at the end of the list, until it is
        // removed from handlerReqursia.
        activity.handlerReqursia.postDelayed(this, 200)
    }
}
