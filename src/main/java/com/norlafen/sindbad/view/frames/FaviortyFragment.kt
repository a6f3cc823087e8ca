/*
 * Shows the user's favorite products in a two-column grid and reacts to results the
 * FavoritesViewModel posts through four LiveData streams: the list, add-to-cart results, favorite
 * removals and errors. Each click handler opens the activity's dialog before calling the view
 * model, and each observer hides it again. onActivityCreated builds the adapter before it
 * registers the observers, so productAdapter is set before any observer uses it.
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
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.ProductAdapter
import com.norlafen.sindbad.viewmodel.FavoritesViewModel

class FaviortyFragment : Fragment() {

    private lateinit var navController: NavController
    private lateinit var activity: MainAppContentActivity

    private lateinit var favViewModel: FavoritesViewModel
    private lateinit var productAdapter: ProductAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every later dialog, toast and error call goes through this activity, so it must be set
        // before the observers or click handlers run.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showBackArrow(true)
        activity.toolbar.showToolbarName(getString(R.string.fav))
        return inflater.inflate(R.layout.fragment_faviorty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only itemSelected uses this controller.
        navController = Navigation.findNavController(view)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        favViewModel = ViewModelProvider(this).get(FavoritesViewModel::class.java)
        // The view already exists here, so requireView inside initProductsList and observeData
        // finds rc_fav.
        favViewModel.getFav()
        initProductsList()
        observeData()
    }

    private fun observeData() {
        favViewModel.favMutableList.observe(viewLifecycleOwner, { products ->

            activity.hideDialog()
            // The new list replaces the old one, and the layout animation replays on the grid.
            productAdapter.list = products
            requireView().findViewById<RecyclerView>(R.id.rc_fav).scheduleLayoutAnimation()

        })

        favViewModel.addToCartMutableLiveData.observe(viewLifecycleOwner, {
            // Each result is shown once; null marks it as handled when the view comes back.
            if (it == null) return@observe
            favViewModel.addToCartMutableLiveData.value = null
            activity.hideDialog()
            activity.showErrorMessage("", getString(R.string.add_success))

        })


        favViewModel.mutableLiveData.observe(viewLifecycleOwner, { productModel ->
            // Each removal is applied once; null marks it as handled when the view comes back.
            if (productModel == null) return@observe
            favViewModel.mutableLiveData.value = null
            // This closes the dialog opened in addToFav. The removed product's positionInAdapter
            // is then used as an index into the adapter list, so 2 drops the third card.
            activity.hideDialog()
            (productAdapter.list as MutableList).removeAt(productModel.positionInAdapter)
            activity.showToast(
                getString(R.string.remove_to_fav),
                requireView()
            )
            // A full refresh is used because every item after the removed one moves back by one
            // index.
            productAdapter.notifyDataSetChanged()

        })

        favViewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, {

            activity.hideDialog()
            // The error object receives the activity and handles its own display.
            it.errorHandler(activity)

        })
    }

    private fun initProductsList() {
        requireView().findViewById<RecyclerView>(R.id.rc_fav).layoutManager =
            GridLayoutManager(context, 2)

        productAdapter = ProductAdapter(
            requireContext(),
            object : ProductAdapter.OnItemClick {
                override fun addProduct(item: ProductModel) {
                    // Price type 2 is sent as 1 and any other type is sent unchanged, so 3 stays
                    // 3. The !! throws if productPrices is null. Each click adds a quantity of 1.0
                    // with an empty list.
                    val priceType: Int = if (item.productPrices!!.type == 2) 1 else
                        item.productPrices!!.type

                    activity.showDialog()
                    favViewModel.addToCart(item.id, 1.0, priceType, emptyList())

                }

                override fun itemSelected(item: ProductModel) {
                    // The destination receives the product id under the key product_id.
                    val bundle: Bundle = bundleOf(Pair("product_id", item.id));
                    navController.navigate(
                        R.id.action_searchFragment_to_productDetailsFragment,
                        bundle
                    )
                }

                override fun addToFav(item: ProductModel, position: Int) {
                    activity.showDialog()
                    // The item and its adapter position go to the view model, and the dialog stays
                    // open until an observer hides it.
                    favViewModel.addOrDeleteFav(item, position)
                }
            }
        )
        requireView().findViewById<RecyclerView>(R.id.rc_fav).adapter = productAdapter

    }
}
