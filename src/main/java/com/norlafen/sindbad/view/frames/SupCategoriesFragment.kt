/*
 * Shows a two-column grid of sub-categories and an image slider, both filled from lists passed in
 * the fragment arguments, and turns taps on either into navigation. onCreateView takes the host
 * activity, turns on the back arrow and remembers the current toolbar title. onViewCreated reads
 * the two parcelable lists and hands them to the slider and grid adapters. A grid tap sets the
 * toolbar title to that sub-category and opens vendors for its id. A slide tap opens product
 * details or products depending on its typeId. onResume puts the remembered title back.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.CategoryModel
import com.norlafen.sindbad.model.SliderModel
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.ImageSliderAdapter
import com.norlafen.sindbad.view.adapter.MostBuyProductAdapter
import kotlinx.android.synthetic.main.sup_categories_fragment.*

class SupCategoriesFragment : Fragment(), ImageSliderAdapter.OnClick {

    private lateinit var viewModel: SupCategoriesViewModel
    private lateinit var activity: MainAppContentActivity
    private lateinit var supCategoryList: ArrayList<CategoryModel>
    private lateinit var sliderList: ArrayList<SliderModel>
    private lateinit var navController: NavController
    // Title the toolbar showed when this screen was created, so onResume can restore it after a
    // grid tap has replaced it with a sub-category name.
    private var toolbarName: String = ""

    companion object {
        fun newInstance() = SupCategoriesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showBackArrow(true)
        // Read here, before any tap can change the title; reading it in onResume after returning
        // would capture the sub-category name instead.
        toolbarName = activity.toolbar.toolbarName
        return inflater.inflate(R.layout.sup_categories_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = Navigation.findNavController(view)

        viewModel = ViewModelProvider(this).get(SupCategoriesViewModel::class.java)

        // Both lists are required arguments under these keys; if either is absent, !! throws when
        // the view is created.
        supCategoryList = arguments!!.getParcelableArrayList("sup_list")!!
        sliderList = arguments!!.getParcelableArrayList("slider_list")!!

        showImageSlider()

        showSupCategoryList()

    }

    override fun onResume() {
        super.onResume()
        activity.toolbar.showToolbarName(toolbarName)
    }

    private fun showSupCategoryList(){

        rv_sup_category.layoutManager = GridLayoutManager(context, 2)

        val adapter = MostBuyProductAdapter (context!!,
            object : MostBuyProductAdapter.OnItemClick {

                override fun itemSelected(item: CategoryModel) {
                    activity.toolbar.showToolbarName(item.name!!)
                    // The vendors screen gets only the tapped sub-category's id, under
                    // "category_id".
                    val bundle = bundleOf("category_id" to item.id)
                    navController.navigate(R.id.action_supCategoriesFragment_to_vendorsFragment, bundle)
                }
            })
        rv_sup_category.adapter = adapter

        // Load items
        adapter.list = supCategoryList

        // Layout animation
        rv_sup_category.scheduleLayoutAnimation()
    }

    private fun showImageSlider(){

        val adapter = ImageSliderAdapter( context = context!!, onclick = this)

        imageSlider.setSliderAdapter(adapter)

        // Add images
        adapter.list = sliderList
    }

    override fun itemSelected(item: SliderModel) {

        // Only typeId 0 and 2 have a branch; any other value matches nothing and the tap does
        // nothing.
        when(item.typeId) {

            0 -> {
                val bundle = bundleOf("product_id" to item.objId)
                navController.navigate(
                    R.id.action_supCategoriesFragment_to_productDetailsFragment,
                    bundle
                )
            }
            2 -> {
                // Wraps the slide in a one-element vendor list, so the products screen opens at
                // clicked_position 0 on that single vendor; the name falls back to item.type when
                // the slide has no name.
                val vendor = VendorsModel()
                vendor.id = item.objId
                vendor.name = item.name ?: item.type
                val vendors = arrayListOf(vendor)
                val bundle = bundleOf("clicked_position" to 0, "vendors_list" to vendors)
                navController.navigate(
                    R.id.action_supCategoriesFragment_to_productsFragment,
                    bundle
                )
            }
        }

    }

}
