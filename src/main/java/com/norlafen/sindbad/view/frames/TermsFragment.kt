/*
 * Shows the terms and conditions text loaded through TermsViewModel. onCreateView turns on the
 * back arrow and sets the toolbar title. onActivityCreated starts the request and observes two
 * LiveData streams, one for errors and one for the result; each handler calls hideDialog before
 * acting.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.norlafen.sindbad.R
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.viewmodel.TermsViewModel
import kotlinx.android.synthetic.main.fragment_terms.*

class TermsFragment : Fragment() {

    private lateinit var viewModel: TermsViewModel
    private lateinit var activity: MainAppContentActivity

    companion object {
        fun newInstance() = TermsFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showBackArrow(true)
        activity.toolbar.showToolbarName(getString(R.string.terms_and_conditions))
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(TermsViewModel::class.java)

        // The request starts before the observers attach; a value already posted is still
        // delivered, because LiveData hands its latest value to an observer once it becomes
        // active.
        viewModel.getTerms()

        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner,
                {
                    activity.hideDialog()
                    it.errorHandler(activity)
                })

        viewModel.mutableLiveData.observe(viewLifecycleOwner,
                {
                    activity.hideDialog()

                    // Only the body of the loaded result is shown.
                    tv_terms_text.text = it.body

                })
    }

}
