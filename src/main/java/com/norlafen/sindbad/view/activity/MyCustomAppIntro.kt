/*
 * Shows a three-slide intro the first time the app runs and goes straight to
 * MainAppContentActivity afterwards. A Boolean "isFirst" in the private "prefs" SharedPreferences,
 * true by default, decides which happens. Skip and Done both call finishIntro, which sets the flag
 * to false, opens the main screen and closes the intro, so the slides appear only until one of
 * them is pressed.
 */
package com.norlafen.sindbad.view.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroCustomLayoutFragment
import com.norlafen.sindbad.R

class MyCustomAppIntro : AppIntro() {
    lateinit var sharedPreferences: SharedPreferences
    var isFirst = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE)
        isFirst = sharedPreferences.getBoolean("isFirst", true)
        // finish() only takes effect after onCreate returns, so the rest of onCreate still adds
        // slides and colours.
        if (!isFirst) {
            startActivity(Intent(this, MainAppContentActivity::class.java))
            finish()
        }

        addSlide(
            AppIntroCustomLayoutFragment.newInstance(
                R.layout.fragment_frist_intro
            )
        )

        addSlide(
            AppIntroCustomLayoutFragment.newInstance(
                R.layout.fragment_second_intro
            )
        )

        addSlide(
            AppIntroCustomLayoutFragment.newInstance(
                R.layout.fragment_third_intro
            )
        )

        setIndicatorEnabled(true)
        setIndicatorColor(
            selectedIndicatorColor = getColor(R.color.colorAccent),
            unselectedIndicatorColor = getColor(R.color.gray)
        )

        setColorSkipButton(getColor(R.color.black))
        setColorDoneText(getColor(R.color.black))
        setNextArrowColor(getColor(R.color.black))
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finishIntro()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finishIntro()
    }

    private fun finishIntro() {
        val preferences: SharedPreferences.Editor = sharedPreferences.edit()
        preferences.putBoolean("isFirst", false)
        // apply() writes to disk in the background, but later reads in this process already see
        // false.
        preferences.apply()
        startActivity(Intent(this, MainAppContentActivity::class.java))
        finish()
    }
}
