package com.jalbenor.f.tom.DartBeePro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import drivestandin.LocalDriveServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone would: the Application, then the manifest's launcher activity. Prints the
 * texts on screen and writes target/screen-N.png (and the screen a start opens on top of the first, such as the
 * intro on a first launch) after the start and after each tap on the views named
 * by -Dclicks=id1,id2,... (a tap that starts another activity moves on to that one).
 * The backup screen is pointed at a local stand-in of the Drive server (files in target/drive).
 * Run: mvn test -Dtest=StartApp -Dclicks=startscreen_x01_button
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The Drive backup talks to the local stand-in of the Drive server, not to Google.
        val drive = LocalDriveServer(0, File("target/drive").apply { mkdirs() })
        drive.start()
        System.setProperty("driveRootUrl", drive.rootUrl)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name) as Class<Activity>, launch).setup().get()
        show(activity, "0")
        // On a first launch the start screen opens the intro on top of itself: show it, then go on with the taps below.
        shadowOf(activity).nextStartedActivity?.let { top ->
            show(Robolectric.buildActivity(Class.forName(top.component!!.className) as Class<Activity>, top).setup().get(), "0-on-top")
        }
        val clicks = System.getProperty("clicks", "").split(",").filter { it.isNotBlank() }
        clicks.forEachIndexed { i, name ->
            val id = activity.resources.getIdentifier(name.trim(), "id", app.packageName)
            val view = activity.findViewById<View>(id) ?: error("no view '$name' on ${activity.javaClass.simpleName}")
            println("== tap $name")
            view.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val next: Intent? = shadowOf(activity).nextStartedActivity
            if (next?.component != null) {
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            }
            show(activity, "${i + 1}")
        }
    }

    private fun show(activity: Activity, n: String) {
        shadowOf(Looper.getMainLooper()).idle()
        println("== screen $n: ${activity.javaClass.simpleName} \"${activity.title}\"")
        texts(activity.window.decorView)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen-$n.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   (picture: ${file.path})")
    }

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("   " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
