/*
 * Moves zazorPosition one entry down in zazorClapanaList, showing that entry's value and
 * defaultRaschetnaNorma times its ratio, rounded to two decimals; at index 0 nothing changes.
 */
package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatTextView

class ZazorDownRunnable(private val activity: SettingsActivity) : Runnable {
    override fun run() {
        if (activity.zazorPosition > 0) {
            activity.zazorPosition--
            activity.findViewById<AppCompatTextView>(R.id.zazorTextView).text =
                activity.zazorClapanaList[activity.zazorPosition].value.toString()
            activity.findViewById<AppCompatTextView>(R.id.korrectNormaTextView).text =
                (Math.round(
                    activity.defaultRaschetnaNorma * activity.zazorClapanaList[activity.zazorPosition].ratio * 100
                ) / 100.0).toString()
        }
        // It reposts itself every 200 ms regardless, so it keeps repeating until it is removed
        // from handlerReqursia.
        activity.handlerReqursia.postDelayed(this, 200)
    }
}
