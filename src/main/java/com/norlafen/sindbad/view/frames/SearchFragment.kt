/*
 * Lets the user search products and shows the results in a two-column grid. Submitting a query
 * shows the activity's dialog and calls SearchViewModel.search. Observers on the view models hide
 * that dialog again, fill the adapter, toggle the empty-result layout, or pass errors on. Adapter
 * callbacks open product details, add an item to the cart, or toggle a favorite; each of these
 * also puts up the dialog until its result arrives. The order of lifecycle calls matters:
 * onCreateView sets activity, onViewCreated sets navController, and onActivityCreated builds the
 * list before it starts observing.
 */
package com.norlafen.sindbad.view.frames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SearchView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.AddToCartResponce
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.ProductAdapter
import com.norlafen.sindbad.viewmodel.FavoritesViewModel
import com.norlafen.sindbad.viewmodel.SearchViewModel

class SearchFragment : Fragment() {

    /**
     * Created in initProductsList; the observers read and write its list, so it must exist before
     * any LiveData value is delivered.
     */
    private lateinit var productAdapter: ProductAdapter
    private lateinit var favViewModel: FavoritesViewModel
    private lateinit var viewModel: SearchViewModel
    private lateinit var navController: NavController
    private lateinit var activity: MainAppContentActivity

    companion object {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The host comes from the static getInstance rather than from the Fragment's own activity;
        // the toolbar is reset to a back arrow and the search title each time the view is created.
        activity = MainAppContentActivity.getInstance()
        activity.toolbar.showBackArrow(true)
        activity.toolbar.showToolbarName(getString(R.string.search))
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter's itemSelected callback needs this to navigate.
        navController = Navigation.findNavController(view)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment through ViewModelProvider(this), not shared
        // with the activity.
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        favViewModel = ViewModelProvider(this).get(FavoritesViewModel::class.java)

        // This must run before observeData, because the observers use the lateinit productAdapter
        // and would throw if it were not yet set.
        initProductsList()
        observeData()
        requireView().findViewById<SearchView>(R.id.sv_search)
            .setOnQueryTextListener(object :
                SearchView.OnQueryTextListener {

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // The dialog shown here is hidden again by the list observer or by the search
                    // error observer.
                    activity.showDialog()
                    viewModel.search(query!!)
                    // Returning false lets SearchView carry out its default submit handling as
                    // well.
                    return false
                }


                override fun onQueryTextChange(newText: String?): Boolean {
                    // Nothing happens while typing; a search only runs on submit.
                    return false
                }
            })

    }

    private fun observeData() {
        // Each result replaces the adapter list and replays the grid's layout animation; an empty
        // list, for example zero matches, makes rl_search_empty visible, while any result hides
        // it.
        viewModel.mutableLiveData.observe(viewLifecycleOwner, { list: List<ProductModel>? ->
            activity.hideDialog()
            productAdapter.list = list!!
            requireView().findViewById<RecyclerView>(R.id.rc_search)
                .scheduleLayoutAnimation()

            if (productAdapter.list.isEmpty())
                requireView().findViewById<LinearLayout>(R.id.rl_search_empty).visibility =
                    View.VISIBLE
            else requireView().findViewById<LinearLayout>(R.id.rl_search_empty).visibility =
                View.GONE

        })

        // Errors hide the pending dialog and hand the exception to its errorHandler together with
        // the activity.
        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, { exception ->
            activity.hideDialog()
            exception.errorHandler(activity)
        })
        viewModel.addToCartMutableLiveData
            .observe(viewLifecycleOwner, { addToCartResponce: AddToCartResponce? ->
                // Each result is shown once; null marks it as handled when the view comes back.
                if (addToCartResponce == null) return@observe
                viewModel.addToCartMutableLiveData.value = null
                activity.hideDialog()
                // The success text goes through showErrorMessage with an empty title.
                activity.showErrorMessage("", getString(R.string.add_success))

            })
        favViewModel.mutableLiveData.observe(viewLifecycleOwner, Observer { favModel ->
            // Each toggle is applied once; null marks it as handled when the view comes back.
            if (favModel == null) return@Observer
            favViewModel.mutableLiveData.value = null
            activity.hideDialog()
            // The new state is the inverse of the item's isLiked as sent with the toggle, not the
            // adapter entry's current value: with item.isLiked false, the row becomes true and the
            // add_to_fav toast is shown.
            productAdapter.list[favModel.positionInAdapter]
                .isLiked = !favModel.item.isLiked!!

            if (productAdapter.list[favModel.positionInAdapter].isLiked!!)
                activity.showToast(
                    getString(R.string.add_to_fav),
                    requireView()
                )
            else
                activity.showToast(
                    getString(R.string.remove_to_fav),
                    requireView()
                )
            // Only the toggled row is redrawn, found by the position that was passed to
            // addOrDeleteFav.
            productAdapter.notifyItemChanged(favModel.positionInAdapter)

        })

        favViewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, { exception ->
            activity.hideDialog()
            exception.errorHandler(activity)
        })
    }

    private fun initProductsList() {
        requireView().findViewById<RecyclerView>(R.id.rc_search).layoutManager =
            GridLayoutManager(context, 2)
        productAdapter =ProductAdapter(requireContext(),
                    object : ProductAdapter.OnItemClick {
                        override fun itemSelected(item: ProductModel) {
                            // The detail screen receives the product id under the key
                            // "product_id".
                            val bundle = bundleOf("product_id" to item.id)
                            navController.navigate(
                                R.id.action_searchFragment_to_productDetailsFragment,
                                bundle
                            )
                        }

                        override fun addProduct(item: ProductModel) {
                            // price type 2 is added to the cart as type 1
                            val type = if (item.productPrices!!.type == 2) 1 else
                                item.productPrices!!.type
                            activity.showDialog()
                            // The item is always added with quantity 1.0 and an empty list.
                            viewModel.addToCart(item.id, 1.0, type, emptyList())
                        }

                        override fun addToFav(item: ProductModel, position: Int) {
                            activity.showDialog()
                            // The adapter position travels with the request so the favorite
                            // observer can update that row later.
                            favViewModel.addOrDeleteFav(item, position)
                        }

                    })

        requireView().findViewById<RecyclerView>(R.id.rc_search).adapter = productAdapter
    }

}
