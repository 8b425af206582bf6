/*
 * Moves ratioPosition forward one entry in variatorList, shows that entry's value, and repeats
 * every 200 ms.
 */
package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatTextView

class VariatorUpRunnable(private val activity: SettingsActivity): Runnable {
    override fun run() {
        // With 5 entries it stops at index 4, so it never reads past the end.
        if (activity.ratioPosition < activity.variatorList.size - 1) {
            activity.ratioPosition++
            activity.findViewById<AppCompatTextView>(R.id.variatorTextView).text = activity.variatorList[activity.ratioPosition].value.toString()
        }
        activity.handlerReqursia.postDelayed(this, 200)
    }

}
