/*
 * Shows a single switch that chooses between English and Arabic. The switch starts checked only
 * when the stored language is "en". Flipping it stores "en" or "ar", calls updateLanguage on the
 * activity and then restarts MainAppContentActivity. The starting state is set in onViewCreated,
 * before onResume attaches the listener, so that setting it does not by itself cause a restart.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.norlafen.sindbad.R
import com.norlafen.sindbad.uitl.restartActivity
import com.norlafen.sindbad.view.activity.MainAppContentActivity

class SettingsFragment : Fragment() {
    private lateinit var activity: MainAppContentActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity = MainAppContentActivity.getInstance()
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any stored value other than "en" leaves the switch unchecked.
        requireView().findViewById<SwitchCompat>(R.id.sc_language_switcher).isChecked =
            activity.preference.language == "en"
    }

    override fun onResume() {
        super.onResume()
        activity.toolbar.showToolbarName(getString(R.string.settings))
        activity.toolbar.showBackArrow(true)

        // This is attached again on every resume; a switch keeps only one such listener, so the
        // new one replaces the old.
        requireView().findViewById<SwitchCompat>(R.id.sc_language_switcher)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // The preference is written before updateLanguage and the restart, so both
                    // steps run after the new value is stored.
                    activity.preference.language = "en"
                    activity.updateLanguage()
                    restartActivity(
                        activity,
                        MainAppContentActivity::class.java
                    )
                } else {
                    activity.preference.language = "ar"
                    activity.updateLanguage()
                    restartActivity(
                        activity,
                        MainAppContentActivity::class.java
                    )
                }

            }
    }
}
