package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatTextView

class VariatorUpRunnable(private val activity: SettingsActivity) : Runnable {
    override fun run() {
        if (activity.ratioPosition < activity.variatorList.size - 1) {
            activity.ratioPosition++
            activity.findViewById<AppCompatTextView>(R.id.variatorTextView).text =
                activity.variatorList[activity.ratioPosition].value.toString()
        }
        // Reposts itself every 200 ms even at the last position, so it keeps running until removed
        // from handlerReqursia.
        activity.handlerReqursia.postDelayed(this, 200)
    }
}
