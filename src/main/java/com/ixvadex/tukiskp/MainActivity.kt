/*
 * Runs the main screen. It shows the saved profile in the title, or opens the profile settings
 * dialog when none is stored yet. Both crop buttons start SettingsActivity. The options menu opens
 * a web page or reopens the profile dialog. The activity is also the dialog's listener: it takes
 * the new title and shows field errors as snackbars.
 */
package com.ixvadex.tukiskp

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), SkpSettingsDialogFragment.NoticeDialogListener {

    private lateinit var sPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        sPref = PreferenceManager.getDefaultSharedPreferences(this)
        // The "profile" key holds the Profile as JSON, and its absence is treated as a first
        // launch that needs setup.
        if (!sPref.contains("profile")) {
            val dialog = SkpSettingsDialogFragment()
            dialog.show(supportFragmentManager, null)
        } else {
            val json = sPref.getString("profile", "")!!
            val profile = Gson().fromJson<Profile>(json, (object : TypeToken<Profile>() {}).type)
            // The width goes through rounding(10), so 2.345 displays as 2.3, while the diameter is
            // shown as stored.
            titleTextView.text = "${profile.name} - ${profile.width.rounding(10)} - ${profile.diameter}"
        }

        zernovieButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            // The crop type is passed as a text label, and the two buttons differ only in this
            // value.
            intent.putExtra("type", "зерновые")
            startActivity(intent)
        }
        traviButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("type", "травы")
            startActivity(intent)
        }

        instructionButton.setOnClickListener {
            val intent = Intent(this, InstructionActivity::class.java)
            startActivity(intent)
        }
    }

    // Dialog callback that replaces the title text directly, without rereading preferences.
    override fun onSkpTitleChanged(title: String) {
        titleTextView.text = title
    }

    // Shows field errors reported by the dialog as a snackbar on the main layout.
    override fun onDialogFieldError(error: String) {
        rootLayout.showSnackBar(error)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ourCompany -> {
                val uriIntent = Intent(Intent.ACTION_VIEW)
                uriIntent.setData(Uri.parse("http://company.example/"))
                startActivity(uriIntent)
                // This return exits onOptionsItemSelected directly, so the when branch itself
                // yields no value.
                return true
            }
            R.id.profile -> {
                val dialog = SkpSettingsDialogFragment()
                dialog.show(supportFragmentManager, null)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
