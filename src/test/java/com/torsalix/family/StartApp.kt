/*
 * Walks the app from its launcher activity through each screen it opens, printing every screen's
 * view tree. After each 250 ms step it polls the current activity for a newly started intent and
 * launches that with Host.launch. It stops after 6000 ms without a new screen.
 */
package com.torsalix.family

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (./run.sh start): launches the manifest's launcher activity in the real MyApp,
 * follows each screen it opens for a while, and prints each screen's view tree.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            println("school server: " + Host.server.baseUrl())
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var activity: Activity = Host.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(activity)
        var quiet = 0L
        while (quiet < 6000) {
            Host.run(250)
            quiet += 250
            // A new screen resets the quiet time to zero, so the walk only ends once the app has
            // stayed on one screen for 6 s.
            val next = shadowOf(activity).nextStartedActivity ?: continue
            activity = Host.launch(next)
            show(activity)
            quiet = 0
        }
    }

    private fun show(activity: Activity) {
        println("\n== " + activity.javaClass.name)
        tree(activity.window.decorView.findViewById(android.R.id.content), "")
    }

    private fun tree(view: View, indent: String) {
        val id = when {
            view.id == View.NO_ID -> ""
            // Ids with a non-zero top byte carry a package id and so are resource ids, printed by
            // entry name; any other id is printed as a number.
            view.id ushr 24 != 0 -> " #" + view.resources.getResourceEntryName(view.id)
            else -> " #" + view.id
        }
        val text = if (view is TextView && view.text.isNotEmpty()) " \"" + view.text + "\"" else ""
        // An image's resource name is printed only when its drawable was created from a resource
        // id above zero.
        val image = (view as? ImageView)?.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it > 0 }
                ?.let { " @" + view.resources.getResourceEntryName(it) } ?: ""
        println(indent + view.javaClass.simpleName + id + text + image)
        if (view is ViewGroup) for (i in 0 until view.childCount) tree(view.getChildAt(i), "$indent  ")
    }
}
