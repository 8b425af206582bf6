/*
 * Only inflates activity_instruction, which the tests find to be a scroll view holding the
 * instruction text.
 */
package com.ixvadex.tukiskp

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class InstructionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction)
    }
}
