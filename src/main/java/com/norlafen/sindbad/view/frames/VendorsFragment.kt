/*
 * Shows the vendors of one category in two lists: special vendors scroll horizontally and all
 * vendors with that category id scroll vertically. Both lists are filled from LiveData on a
 * VendorsViewModel. Setup runs in lifecycle order: onCreateView configures the shared activity's
 * toolbar, onViewCreated takes the NavController, then onActivityCreated reads the category,
 * starts both fetches, builds the adapters and only then subscribes. Tapping a vendor in either
 * list renames the toolbar and opens the products screen with that list and the tapped position.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.PlaceVerticalAdapter
import com.norlafen.sindbad.view.adapter.PlacesHorizontalAdapter
import com.norlafen.sindbad.viewmodel.VendorsViewModel

class VendorsFragment : Fragment() {

    private lateinit var viewModel: VendorsViewModel
    private lateinit var activity: MainAppContentActivity
    private lateinit var navController: NavController
    private lateinit var verticalListAdapter: PlaceVerticalAdapter
    private lateinit var horizontalListAdapter: PlacesHorizontalAdapter
    private var toolbarName: String = ""
    /**
     * Stays 0 until initVariables reads the "category_id" argument, and Bundle.getInt also returns
     * 0 when that key is absent.
     */
    private var categoryId: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Every toolbar, dialog and error call in this class goes through this activity instance.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showCartLayout(true)
        activity.toolbar.cartLayoutDirectionTo(R.id.action_vendorsFragment_to_cartFragment)
        // Read before initVariables sets "Restaurant". onResume runs after that, so this earlier
        // name is what the toolbar ends up showing, including when coming back from the products
        // screen.
        toolbarName = activity.toolbar.toolbarName
        return inflater.inflate(R.layout.vendors_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Item clicks navigate through this controller, so it must be set before any list can be
        // tapped.
        navController = Navigation.findNavController(view)
    }

    override fun onResume() {
        super.onResume()
        activity.toolbar.showToolbarName(toolbarName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: initVariables creates the view model, the two load calls create the
        // adapters that the observers write to, and observeData comes last. requireView works here
        // because onViewCreated has already run.
        initVariables()
        loadHorizontalData()
        loadVerticalData()
        observeData()
    }

    private fun observeData() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. An
        // already-fetched value is delivered as soon as observing starts.
        viewModel.vendorsWithCategoryIdLiveData.observe(viewLifecycleOwner, object : Observer<List<VendorsModel?>?> {

            override fun onChanged(t: List<VendorsModel?>?) {
                // A null list throws here. A non-null list replaces the adapter's contents, and
                // the row animation is replayed.
                verticalListAdapter.list = t!! as List<VendorsModel>
                requireView().findViewById<RecyclerView>(R.id.rv_vertical_place_list).scheduleLayoutAnimation()
            }

        })
        viewModel.vendorsWithCategoryIdLiveError.observe(viewLifecycleOwner, object : Observer<ErrorUtil?> {

            override fun onChanged(t: ErrorUtil?) {
                // The loading dialog is hidden before the error is passed on, with the activity as
                // context.
                activity.hideDialog()
                t!!.errorHandler(activity)
            }

        })
        viewModel.specialVendorsLiveData.observe(viewLifecycleOwner, object : Observer<List<VendorsModel?>?> {
            override fun onChanged(t: List<VendorsModel?>?) {
                horizontalListAdapter.list = t!! as List<VendorsModel>
                requireView().findViewById<RecyclerView>(R.id.rv_horizontal_place_list).scheduleLayoutAnimation()
            }
        })
        viewModel.specialVendorsLiveError.observe(viewLifecycleOwner, object : Observer<ErrorUtil?> {

            override fun onChanged(t: ErrorUtil?) {
                activity.hideDialog()
                t!!.errorHandler(activity)
            }

        })

    }

    private fun initVariables() {
        // Throws if the fragment was opened without an arguments bundle.
        categoryId = arguments!!.getInt("category_id")
        viewModel = ViewModelProvider(this).get(VendorsViewModel::class.java)
        // Both requests start here, and their results arrive only through the LiveData subscribed
        // in observeData.
        viewModel.getSpecialVendors(categoryId)
        viewModel.getVendorsWithCatId(categoryId)
        activity.toolbar.showToolbarName("Restaurant")
        activity.toolbar.showBackArrow(true)
    }

    override fun onDestroy() {
        // Paired with showBackArrow(true) in initVariables.
        activity.toolbar.showBackArrow(false)
        super.onDestroy()
    }

    private fun loadHorizontalData() {

        // Horizontal and not reversed, so the first special vendor is at the left.
        requireView().findViewById<RecyclerView>(R.id.rv_horizontal_place_list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        horizontalListAdapter = PlacesHorizontalAdapter(context!!, object : PlacesHorizontalAdapter.OnItemClick {

            override fun itemSelected(item: VendorsModel, position: Int) {

                // The vendor's name must be non-null, and it is shown before navigating.
                activity.toolbar.showToolbarName(item.name!!)
                // The whole current list travels with the index, so the products screen can find
                // the tapped vendor. For example, tapping the third card sends clicked_position 2.
                val bundle = bundleOf("clicked_position" to position, "vendors_list" to horizontalListAdapter.list)
                navController.navigate(R.id.action_vendorsFragment_to_productsFragment, bundle)

            }

        })
        requireView().findViewById<RecyclerView>(R.id.rv_horizontal_place_list).adapter = horizontalListAdapter

    }

    private fun loadVerticalData() {

        // The default LinearLayoutManager lays out rows vertically.
        requireView().findViewById<RecyclerView>(R.id.rv_vertical_place_list).layoutManager = LinearLayoutManager(context)
        verticalListAdapter = PlaceVerticalAdapter(context!!, object : PlaceVerticalAdapter.OnItemClick {

            override fun itemSelected(item: VendorsModel, position: Int) {

                activity.toolbar.showToolbarName(item.name!!)
                // Same payload as the horizontal list, but built from the vertical adapter's list.
                val bundle = bundleOf("clicked_position" to position, "vendors_list" to verticalListAdapter.list)
                navController.navigate(R.id.action_vendorsFragment_to_productsFragment, bundle)
            }

        })


        requireView().findViewById<RecyclerView>(R.id.rv_vertical_place_list).adapter = verticalListAdapter
    }
}
