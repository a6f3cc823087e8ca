/*
 * Shows one vendor's categories as a horizontal strip of names, with the selected category's
 * products in a two-column grid below. The vendor list and tapped index come from the fragment
 * arguments and load that vendor's categories. When the categories arrive, the first one's
 * products load, and tapping a name reloads the grid. Each request shows the host activity's
 * loading dialog, and the matching result or error observer hides it. Both adapters are built
 * before the observers are registered, because every observer writes into them.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.model.VendorCategoryModel
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.ProductAdapter
import com.norlafen.sindbad.view.adapter.VendorsNameAdapter
import com.norlafen.sindbad.viewmodel.FavoritesViewModel
import com.norlafen.sindbad.viewmodel.ProductsViewModel
import kotlin.properties.Delegates

class ProductsFragment : Fragment() {

    private lateinit var activity: MainAppContentActivity
    private lateinit var navController: NavController
    private lateinit var viewModel: ProductsViewModel
    private lateinit var favViewModel: FavoritesViewModel
    private lateinit var vendorsList: ArrayList<VendorsModel>
    private lateinit var productAdapter: ProductAdapter
    private lateinit var vendorsNameAdapter: VendorsNameAdapter
    /**
     * Delegates.notNull throws if this is read before onViewCreated sets it, and initVendorsList
     * reads it, so the assignment must come first.
     */
    private  var clickedPosition by Delegates.notNull<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The host comes from a static getInstance rather than requireActivity, and the toolbar's
        // cart shortcut is pointed at this screen's cart action.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showCartLayout(true)
        activity.toolbar.cartLayoutDirectionTo(R.id.action_productsFragment_to_cartFragment)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        viewModel = ViewModelProvider(this).get(ProductsViewModel::class.java)
        favViewModel = ViewModelProvider(this).get(FavoritesViewModel::class.java)
        // A missing index falls back to 0, but a missing vendor list makes the !! throw; the index
        // must also lie inside that list for the lookup below.
        clickedPosition =requireArguments().getInt("clicked_position", 0)
        vendorsList = requireArguments().getParcelableArrayList("vendors_list")!!
        activity.showDialog()
        viewModel.getCategoryByVendorId(vendorsList[clickedPosition].id)
        initVendorsList()
        initProductsList()
        observeData()
    }

    private fun observeData() {
        viewModel.mutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            // The grid shows the fetched products in reverse order.
            productAdapter.list = it.asReversed()
            requireView().findViewById<RecyclerView>(R.id.rv_products_list).scheduleLayoutAnimation()
        })

        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            it.errorHandler(activity)
        })

        viewModel.addToCartMutableLiveData.observe(viewLifecycleOwner, Observer {
            // Each result is shown once; null marks it as handled when the view comes back.
            if (it == null) return@Observer
            // Writing null here calls this observer again at once, and the null check above ends
            // that second pass.
            viewModel.addToCartMutableLiveData.value = null
            activity.hideDialog()
            activity.showToast(getString(R.string.add_success),requireView())
        })

        viewModel.categoriesMutableList.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            vendorsNameAdapter.list = it
            if (vendorsNameAdapter.list.isNotEmpty()){
                // The first category is selected by default: its name goes into the toolbar and
                // its products are requested.
                activity.toolbar.showToolbarName(vendorsNameAdapter.list[0].name!!)
                viewModel.getProductByVendorId(vendorsNameAdapter.list[0].id)
                activity.showDialog()
            }else{
                // An empty category list skips the product request and shows the no-data message
                // with an empty title.
                activity.showErrorMessage("",getString(R.string.no_data_to_show))
            }
        })

        favViewModel.mutableLiveData.observe(viewLifecycleOwner, Observer {
            // Each toggle is applied once; null marks it as handled when the view comes back.
            if (it == null) return@Observer
            // Clearing the value re-enters this observer, and the null check above absorbs that
            // pass.
            favViewModel.mutableLiveData.value = null
            activity.hideDialog()
            // The stored flag becomes the opposite of the flag carried in the result; for example,
            // a result whose item has isLiked false sets the row to true, and the
            // add-to-favourites toast is shown.
            productAdapter.list[it.positionInAdapter].isLiked = !it.item.isLiked!!
            if (productAdapter.list[it.positionInAdapter].isLiked!!) activity.showToast(getString(R.string.add_to_fav),requireView())
            else activity.showToast(getString(R.string.remove_to_fav),requireView())
            // Only the toggled row is redrawn, using the position passed to addOrDeleteFav.
            productAdapter.notifyItemChanged(it.positionInAdapter)
        })

        favViewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer {
            activity.hideDialog()
            it.errorHandler(activity)
        })

    }

    private fun initProductsList() {
        val rvProductsList = requireView().findViewById<RecyclerView>(R.id.rv_products_list)
        rvProductsList.layoutManager = GridLayoutManager(context,2)
        productAdapter = ProductAdapter(requireContext(),object : ProductAdapter.OnItemClick {
            override fun itemSelected(item: ProductModel) {
                val bundle = bundleOf("product_id" to item.id)
                navController.navigate(R.id.action_productsFragment_to_productDetailsFragment,bundle)
            }

            override fun addProduct(item: ProductModel) {
                // A price type of 2 is sent as 1, and any other type is sent unchanged, so 3 stays
                // 3.
                val type = if (item.productPrices!!.type == 2) 1 else item.productPrices!!.type
                activity.showDialog()
                // A product with an empty details list goes straight into the cart with quantity
                // 1.0 and no options. Any other product opens its details screen instead.
                if (item.details!!.isEmpty())viewModel.addToCart(item.id,1.0,type, emptyList())
                else {
                    val bundle = bundleOf("product_id" to item.id)
                    navController.navigate(R.id.action_productsFragment_to_productDetailsFragment,bundle)
                }
            }

            override fun addToFav(item: ProductModel,position: Int) {
                activity.showDialog()
                // The adapter position travels with the request so the result observer can update
                // the same row.
                favViewModel.addOrDeleteFav(item,position)
            }

        })
        rvProductsList.adapter = productAdapter
    }

    private fun initVendorsList() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_vendors_list)
        recyclerView.layoutManager = linearLayoutManager

        // The strip starts with the clicked index selected, and tapping a name loads that
        // category's products and puts its name in the toolbar.
        vendorsNameAdapter = VendorsNameAdapter(requireContext(),clickedPosition,object : VendorsNameAdapter.OnItemClick {
            override fun itemSelected(item: VendorCategoryModel) {
                activity.toolbar.showToolbarName(item.name!!)
                viewModel.getProductByVendorId(item.id)
                activity.showDialog()
            }
        })
        recyclerView.adapter =vendorsNameAdapter
        // Scrolls the strip so the entry at the clicked index is in view.
        linearLayoutManager.scrollToPosition(clickedPosition)
    }

}
