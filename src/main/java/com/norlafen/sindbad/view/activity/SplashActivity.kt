/*
 * Shows a full-screen splash image for half a second, then opens the intro screen and finishes
 * itself, so Back does not return here.
 */
package com.norlafen.sindbad.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.norlafen.sindbad.R
import com.norlafen.sindbad.base.BaseActivity

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            // Window features have to be requested before setContentView, so this call comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        setContentView(R.layout.activity_splash)
        val imageView: ImageView = findViewById(R.id.imageView)
        Glide.with(this@SplashActivity).load(R.mipmap.splash_screen_cover).into(imageView)
        // The Handler is bound to the main thread's looper, so the switch runs on the UI thread
        // after 500 ms.
        Handler().postDelayed({
            startActivity(Intent(this@SplashActivity, MyCustomAppIntro::class.java))
            finish()
        }, 500)
    }
}
