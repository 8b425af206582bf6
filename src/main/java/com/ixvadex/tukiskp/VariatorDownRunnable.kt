/*
 * Moves ratioPosition back one entry in variatorList, shows that entry's value, and repeats every
 * 200 ms.
 */
package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatTextView

class VariatorDownRunnable(private val activity: SettingsActivity): Runnable {
    override fun run() {
        // Stops at index 0, though reposting continues anyway.
        if (activity.ratioPosition > 0) {
            activity.ratioPosition--
            activity.findViewById<AppCompatTextView>(R.id.variatorTextView).text = activity.variatorList[activity.ratioPosition].value.toString()
        }
        activity.handlerReqursia.postDelayed(this, 200)
    }

}
