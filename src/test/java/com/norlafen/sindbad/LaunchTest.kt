/*
 * Follows the first and later launches, which share the "prefs" preferences, so the three phases
 * must run in this order. The splash finishes and opens the intro. Skipping the intro opens the
 * main screen and sets "isFirst" to false. After that, a fresh intro forwards to the main screen
 * straight away and finishes.
 */
package com.norlafen.sindbad

import android.content.Context
import android.widget.Button
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MyCustomAppIntro
import com.norlafen.sindbad.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

class LaunchTest : AppTest() {
    @Test
    fun splashShowsTheIntroOnceThenGoesStraightToTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the main looper 500 ms forward in fake time so that the splash's delayed start
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val toIntro = shadowOf(splash).nextStartedActivity
        assertEquals(MyCustomAppIntro::class.java.name, toIntro.component!!.className)
        assertTrue(splash.isFinishing)

        val intro = Robolectric.buildActivity(MyCustomAppIntro::class.java, toIntro).setup().get()
        // The skip button is found by its view tag "skip" anywhere in the window's decor view.
        val skip = intro.window.decorView.findViewWithTag<Button>("skip")
        skip.performClick()
        assertEquals(MainAppContentActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertFalse(intro.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("isFirst", true))

        // Built without an intent; because "isFirst" is now false, this intro must start the main
        // screen and finish at once.
        val again = Robolectric.buildActivity(MyCustomAppIntro::class.java).setup().get()
        assertEquals(MainAppContentActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }
}
