/*
 * Bottom sheet that collects a star rating and optional feedback text for one product and sends
 * them through RateViewModel. The product id comes from the "product_id" argument, observeData
 * listens for the results, and onClick hooks up the submit button. A progress dialog on the
 * activity is shown on submit and hidden by whichever result arrives, success or error.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlafen.sindbad.R
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.viewmodel.RateViewModel

class RateFragment : BottomSheetDialogFragment() {

    private lateinit var rateViewModel: RateViewModel
    private lateinit var activity: MainAppContentActivity
    private var productId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        activity = MainAppContentActivity.getInstance()
        return inflater.inflate(R.layout.fragment_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rateViewModel = ViewModelProvider(this).get(RateViewModel::class.java)
        // requireArguments throws if the sheet was opened without arguments, and a missing key
        // yields 0 rather than the -1 default.
        productId = requireArguments().getInt("product_id")

        observeData()
        onClick()
    }

    private fun observeData() {
        // On success, close the progress dialog, confirm with a toast and dismiss the sheet.
        rateViewModel.mutableLiveData.observe(this, Observer {
            activity.hideDialog()

            Toast.makeText(requireContext(),R.string.done,Toast.LENGTH_SHORT).show()
            dismiss()
        })

        rateViewModel.onErrorThrowableMutableLiveData.observe(this, Observer {
            activity.hideDialog()
            it.errorHandler(activity)
        })
    }


    private fun onClick() {
        requireView().findViewById<Button>(R.id.btn_rate).setOnClickListener {
            // The rating is a float truncated to Int, so a half star (0.5) becomes 0 and counts as
            // no rating.
            if (requireView().findViewById<RatingBar>(R.id.rate_bar).rating.toInt() != 0) {
                activity.showDialog()
                rateViewModel.rate(productId, requireView().findViewById<RatingBar>(R.id.rate_bar).rating.toInt(),requireView().findViewById<EditText>(R.id.et_feedback).text.toString())
            } else {
                activity.showToast(getString(R.string.add_rate), requireView())
            }
        }
    }
}
