/*
 * start finds the activity, drives it to the resumed state and passes each root view to show,
 * which prints its texts through the recursive printTexts and then renders the root into a PNG.
 * The screen comes first, then every dialog still open, numbered in the order Robolectric recorded
 * them.
 */
package com.ixvadex.tukiskp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.File

/**
 * The host's part of the README's start command (`mvn test -Dtest=Launcher`): starts the manifest's
 * MAIN/LAUNCHER activity as Android's launcher would, lets the main looper settle, prints the texts
 * on screen and writes target/screen.png and target/dialog-N.png for each open dialog.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Fails at once if the manifest declares no launcher activity, since the intent is then
        // null.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Runs tasks the activity posted while starting, so dialogs it opens that way are showing
        // before the capture.
        shadowOf(Looper.getMainLooper()).idle()

        println("== ${activity.title}")
        show(activity.window.decorView, "screen")
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing are
        // captured.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEachIndexed { i, dialog ->
            println("== dialog $i")
            show(dialog.window!!.decorView, "dialog-$i")
        }
    }

    private fun show(root: View, name: String) {
        printTexts(root)
        // The bitmap takes the root's laid-out size; a root of zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("-> ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // Hidden views and everything beneath them are skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view.hint != null)) {
            println(if (view.text.isNotEmpty()) view.text else "[${view.hint}]")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
