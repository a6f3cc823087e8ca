/*
 * Shows the about text inside the main activity. On view creation it sets the toolbar back arrow
 * and title. Once the activity exists, it asks AboutViewModel for the text and observes the
 * result. The error and success observers both hide the activity's dialog before handling the
 * outcome.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.AboutModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.viewmodel.AboutViewModel

class AboutFragment : Fragment() {

    private lateinit var activity: MainAppContentActivity
    private lateinit var viewModel: AboutViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Takes the activity from its static getInstance rather than from the fragment's host.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showBackArrow(true)
        activity.toolbar.showToolbarName(getString(R.string.about_us))

        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(AboutViewModel::class.java)
        // The request is made before the observers attach. LiveData delivers its latest value when
        // observe is called, so a quick result is not lost.
        viewModel.getAbout()

        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer<ErrorUtil> {
            activity.hideDialog()
            it.errorHandler(activity)
        })

        viewModel.mutableLiveData.observe(viewLifecycleOwner, Observer<AboutModel> {
            activity.hideDialog()
            // view!! holds because the observer is tied to viewLifecycleOwner and only runs while
            // the view exists.
            view!!.findViewById<TextView>(R.id.tv_about_text).text = it.body
        })

    }

    companion object{

        /**
         * Returns a plain instance with no arguments.
         */
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
