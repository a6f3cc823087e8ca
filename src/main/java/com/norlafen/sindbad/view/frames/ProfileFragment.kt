/*
 * Shows the profile screen. When its view is inflated it retitles the shared activity toolbar and
 * hides the cart layout. It then wires each row of the layout either to a logout call on the
 * activity or to a navigation action from the profile destination. The activity reference is set
 * in onCreateView and the NavController in onViewCreated, so both exist before any click listener
 * can fire.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.norlafen.sindbad.R
import com.norlafen.sindbad.uitl.logout
import com.norlafen.sindbad.view.activity.MainAppContentActivity

class ProfileFragment : Fragment() {

    lateinit var activity : MainAppContentActivity
    lateinit var navController: NavController
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This must run before onViewCreated, because the logout listener reads this lateinit
        // field. The toolbar changes repeat on every view creation, so returning to this screen
        // restores its title.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showToolbarName(getString(R.string.title_profile))
        activity.toolbar.showCartLayout(false)

        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The controller is resolved from the view, so the view must sit inside a navigation host.
        // Each row listener below navigates from this controller using an action defined for the
        // profile destination.
        navController= Navigation.findNavController(view)

        view.findViewById<LinearLayout>(R.id.ll_logout).setOnClickListener {
            activity.logout()
        }

        view.findViewById<LinearLayout>(R.id.ll_settings).setOnClickListener {
            navController.navigate(R.id.action_navigation_profile_to_settingsFragment)
        }
        view.findViewById<LinearLayout>(R.id.ll_settings_fav).setOnClickListener {
            navController.navigate(R.id.action_navigation_profile_to_faviortyFragment)
        }
        view.findViewById<LinearLayout>(R.id.ll_settings_orders).setOnClickListener {
            navController.navigate(R.id.action_navigation_profile_to_navigation_order)
        }
        view.findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener {
            navController.navigate(R.id.action_navigation_profile_to_accountFragment)
        }
        view.findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            navController.navigate(R.id.action_navigation_profile_to_aboutFragment)
        }
        view.findViewById<LinearLayout>(R.id.ll_terms_and_conditions).setOnClickListener {
            navController.navigate(R.id.action_navigation_profile_to_termsFragment)
        }
    }
}
