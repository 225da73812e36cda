package com.teltelin.dailyscoop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (see README): launches the app from the launcher against the stand-in
 * servers, prints each screen it passes through and writes target/screen.png of the last one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        var screen: Activity = AppRun.launch()
        while (true) {
            println("SCREEN " + describe(screen))
            screen = AppRun.next(8000) ?: break
        }
        AppRun.until(2000) { false }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { dialog ->
            println("DIALOG " + dialog.findViewById<TextView>(android.R.id.message)?.text)
        }
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SHOT target/screen.png " + view.width + "x" + view.height)
    }

    private fun describe(activity: Activity): String {
        val fragments = (activity as? androidx.fragment.app.FragmentActivity)
            ?.supportFragmentManager?.fragments?.joinToString { it.javaClass.simpleName }
        return activity.javaClass.simpleName + (if (fragments.isNullOrEmpty()) "" else " [$fragments]")
    }
}
