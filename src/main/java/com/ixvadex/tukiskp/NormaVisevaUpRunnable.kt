/*
 * Steps the number in normaVisevaEditText up by one, capped at 999, and repeats every 200 ms on
 * handlerReqursia.
 */
package com.ixvadex.tukiskp

import androidx.appcompat.widget.AppCompatEditText

class NormaVisevaUpRunnable(private val activity: SettingsActivity): Runnable {
    override fun run() {
        if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text!!.isNotEmpty()) {
            // At 999 nothing changes, while 998 becomes 999; blank text was already skipped above.
            if (activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() != 999) {
                activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).setText((activity.findViewById<AppCompatEditText>(R.id.normaVisevaEditText).text.toString().toInt() + 1).toString())
            }
        }
        activity.handlerReqursia.postDelayed(this, 200)
    }

}
