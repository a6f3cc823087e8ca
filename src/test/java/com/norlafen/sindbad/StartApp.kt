package com.norlafen.sindbad

import android.app.Activity
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.view.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: what the host does when the launcher icon is tapped. Starts the shop server stand-in,
 * runs SplashActivity (the manifest's launcher) through the intro to the main screen, and prints
 * what the main screen shows. Run it with the README's start command.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        println("shop server stand-in at ${server.baseUrl()}")
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            activity.window.decorView.findViewWithTag<Button>("done")?.let { done ->
                activity.window.decorView.findViewWithTag<Button>("next")?.let { while (it.isShown) { it.performClick(); shadowOf(Looper.getMainLooper()).idle() } }
                done.performClick()
            }
            // Android's own screens, e.g. the location permission request, are the host's: not followed.
            val next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
            println("started ${next.component!!.shortClassName}")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        }
        val lists = listOf(R.id.rv_new_products, R.id.rv_most_use).map { activity.findViewById<RecyclerView>(it) }
        waitFor("the home screen's data") { lists.all { (it.adapter?.itemCount ?: 0) > 0 } }
        println("${activity.javaClass.simpleName} shows: ${activity.texts().filter { it.isNotBlank() }}")
        lists.forEach { println("${activity.resources.getResourceEntryName(it.id)}: ${it.adapter!!.itemCount} items") }
    }
}
