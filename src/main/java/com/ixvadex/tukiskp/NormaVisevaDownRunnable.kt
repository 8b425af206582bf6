/*
 * Steps the number in normaVisevaEditText down by one, never below 0, and repeats every 200 ms on
 * handlerReqursia.
 */
package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatEditText

class NormaVisevaDownRunnable(private val activity: SettingsActivity): Runnable {
    override fun run() {
        if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text!!.isNotEmpty()) {
            if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() != 0) {
                activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).setText((activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() - 1).toString())
            }
        }
        // Reposts even at 0 or when blank, so the loop keeps running until it is removed from the
        // handler.
        activity.handlerReqursia.postDelayed(this, 200)
    }

}
