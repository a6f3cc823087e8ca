/*
 * Shows the home screen: an auto-cycling image slider, a horizontal row of latest vendors and a
 * two-column grid of most-ordered categories, each filled from HomeViewModel LiveData.
 * onCreateView points the shared activity toolbar at home actions, and onViewCreated builds the
 * two list adapters, shows the activity's loading dialog and starts three view-model requests. It
 * then attaches observers that hide the dialog and either hand a list to an adapter or pass an
 * error to ErrorUtil. Separately, it asks for location permission when the activity preference
 * allows it and stores any received coordinates in that preference. Taps on list items and slides
 * navigate through navController with argument bundles.
 */
package com.norlafen.sindbad.view.frames

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.CategoryModel
import com.norlafen.sindbad.model.SliderModel
import com.norlafen.sindbad.model.VendorsModel
import com.norlafen.sindbad.uitl.ErrorUtil
import com.norlafen.sindbad.uitl.LocationUtil
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.ImageSliderAdapter
import com.norlafen.sindbad.view.adapter.MostBuyProductAdapter
import com.norlafen.sindbad.view.adapter.NewProductAdapter
import com.norlafen.sindbad.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : Fragment() ,LocationUtil.LocationResult,ImageSliderAdapter.OnClick{

    private lateinit var homeViewModel : HomeViewModel
    lateinit var navController: NavController
    lateinit var  imageSliderAdapter: ImageSliderAdapter
    lateinit var newProducts:NewProductAdapter
    lateinit var mostSell:MostBuyProductAdapter
    // Starts as an empty list and is replaced only by the slider observer; its current value is
    // what the sub-categories screen receives.
    var sliderList:List<SliderModel> = ArrayList()
    lateinit var locationUtil:LocationUtil
    // Assigned in onCreateView, so every later callback that touches the toolbar, dialog or
    // preference relies on onCreateView having run first.
    lateinit var mainActivity:MainAppContentActivity
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mainActivity=MainAppContentActivity.getInstance()
        mainActivity.toolbar.showToolbarAppImage()
        mainActivity.toolbar.showSearchIcon(true)
        mainActivity.toolbar.searchDirectionTo(R.id.action_navigation_home_to_searchFragment)
        
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance and
        // its LiveData are returned while the fragment lives.
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
        
        
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Looked up from the inflated view, which is why navigation setup waits for onViewCreated
        // rather than onCreateView.
        navController= Navigation.findNavController(view)

        checkForLocation()

        // showMostSellList configures rv_most_use and mostSell, and showNewProductList configures
        // rv_new_products and newProducts. Both must run before observeData, because the observers
        // call setList on these lateinit adapters.
        showMostSellList()
        showNewProductList()
        // One dialog covers three requests; whichever response arrives first hides it, even if the
        // other two are still pending.
        mainActivity.showDialog()
        homeViewModel.getLatestProduct()
        homeViewModel.getMostOrderedProducts()
        homeViewModel.getSlider()

        // Observing after the requests are started still works, because LiveData delivers its
        // latest value to an observer when it becomes active.
        observeData()

        // The slider adapter is created after observeData, yet the slider observer can use it:
        // viewLifecycleOwner is not yet started during onViewCreated, so no observer runs until
        // this method has returned.
        showImageSlider()
        
        
    }

    private fun checkForLocation() {

        locationUtil= LocationUtil()

        // Below API 23 permissions are granted at install time, so location is requested without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {

                locationUtil.getLocation(requireContext(), this)

            } else {

                // Ask for location only once; the preference remembers that it was asked
                if(mainActivity.preference.requestPermission()) {
                    mainActivity.preference.requestPermission(false)
                    // Request code 20 is not read back; onRequestPermissionsResult re-checks the
                    // permissions instead.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ), 20
                    )
                }
            }

        }else{
                locationUtil.getLocation(requireContext(), this)
            }


    }

    private fun observeData() {

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // recreating the view does not stack duplicates.
        homeViewModel.latestProductLiveError
            .observe(viewLifecycleOwner, object : Observer<ErrorUtil?> {
                override fun onChanged(errorUtil: ErrorUtil?) {
                    mainActivity.hideDialog()
                    errorUtil!!.errorHandler(mainActivity);

                }
            })
        homeViewModel.latestProductLiveData
            .observe(viewLifecycleOwner, object : Observer<List<VendorsModel>?> {
                override fun onChanged(list: List<VendorsModel>?) {
                    mainActivity.hideDialog()
                    // Replacing the adapter list and then scheduling the layout animation replays
                    // the entry animation for the new items.
                    newProducts.list = list!!
                    rv_new_products.scheduleLayoutAnimation()

                }
            })
        homeViewModel.mostOrderedProductLiveError
            .observe(viewLifecycleOwner, object : Observer<ErrorUtil?> {
                override fun onChanged(errorUtil: ErrorUtil?) {
                    mainActivity.hideDialog()
                    errorUtil!!.errorHandler(mainActivity);

                }
            })

        homeViewModel.mostOrderedProductLiveData
            .observe(viewLifecycleOwner, object : Observer<List<CategoryModel>?> {
                override fun onChanged(list: List<CategoryModel>?) {
                    mainActivity.hideDialog()

                    mostSell.list = list!!
                    rv_most_use.scheduleLayoutAnimation()

                }
            })

        homeViewModel.sliderLiveError
            .observe(viewLifecycleOwner, object : Observer<ErrorUtil?> {
                override fun onChanged(errorUtil: ErrorUtil?) {
                    mainActivity.hideDialog()
                    errorUtil!!.errorHandler(mainActivity);

                }
            })

        // Besides filling the slider, the list is kept in sliderList so a category tap can forward
        // the slides.
        homeViewModel.sliderLiveData
            .observe(viewLifecycleOwner, object : Observer<List<SliderModel>> {
                override fun onChanged(list: List<SliderModel>) {
                    mainActivity.hideDialog()

                    imageSliderAdapter.list = list
                    sliderList=list
                }
            })
    }

    
    private fun showNewProductList() {

        rv_new_products.layoutManager=
            LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false)

        newProducts= NewProductAdapter(requireContext(),
            object : NewProductAdapter.OnItemClick{
                override fun itemSelected(item: VendorsModel, position: Int) {
                    Log.e("TAG", "itemSelected: clicked " )
                    // Sends the whole vendor list plus the tapped index; for example, tapping the
                    // third card passes clicked_position 2 with all loaded vendors.
                    navController.navigate(R.id.action_navigation_home_to_productsFragment,bundleOf("clicked_position" to position,"vendors_list" to newProducts.list))

                }
            })



        rv_new_products.adapter=newProducts

    }

    private fun showMostSellList() {

        rv_most_use.layoutManager=
            GridLayoutManager(context, 2)

        mostSell= MostBuyProductAdapter(requireContext(),
            object : MostBuyProductAdapter.OnItemClick{
                override fun itemSelected(item: CategoryModel) {

                    mainActivity.toolbar.showToolbarName(item.name!!)
                    // Vendors take priority: a category with any vendors opens the vendors screen
                    // by id; otherwise it opens sub-categories only if some exist. With both empty
                    // nothing navigates, though the toolbar title has already changed.
                    item.vendors!!.let {
                        if(item.vendors!!.isNotEmpty())
                        navController.navigate(R.id.action_navigation_home_to_vendorsFragment,bundleOf("category_id" to item.id))
                        else{
                            item.subCategories!!.let {
                                if(item.subCategories!!.isNotEmpty())

                            // sliderList stays empty until the slider observer assigns it, so without
                            // slider data the sub categories open without slides.
                            navController.navigate(R.id.action_navigation_home_to_supCategoriesFragment, bundleOf("sup_list" to item.subCategories,"slider_list" to sliderList))

                            }
                        }

                    }


                }
            })



        rv_most_use.adapter=mostSell

    }
    // Slides advance every 5 seconds once startAutoCycle is called; the list arrives later through
    // the slider observer.
    private fun showImageSlider() {

        imageSliderAdapter= ImageSliderAdapter(requireContext(), this);

        imageSlider.sliderAdapter=imageSliderAdapter
        imageSlider.setScrollTimeInSec(5);
        imageSlider.startAutoCycle();


    }

    // Re-applies the home toolbar state on every return, since onStop hides the search icon and
    // other screens change the toolbar.
    override fun onResume() {
        super.onResume()
        mainActivity.toolbar.showSearchIcon(true)
        mainActivity.toolbar.showCartLayout(true)

        mainActivity.toolbar.cartLayoutDirectionTo(R.id.action_navigation_home_to_cartFragment)
        mainActivity.toolbar.showToolbarAppImage()

    }
    // Callback from LocationUtil; the coordinates are written to the activity preference rather
    // than kept in this fragment.
    override fun gotLocation(location: Location?) {
        mainActivity.preference.userLat=location!!.latitude
        mainActivity.preference.userLng=location.longitude
    }
    private fun checkPermissions(): Boolean {
        val permissionState = ActivityCompat.checkSelfPermission(requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION)
        val permissionState2 = ActivityCompat.checkSelfPermission(requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION)

        // Both coarse and fine location must be granted; either one alone yields false.
        return permissionState == PackageManager.PERMISSION_GRANTED&&permissionState2 == PackageManager.PERMISSION_GRANTED

    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        mainActivity.loge("location result ")
        // Ignores requestCode and grantResults and re-checks both permissions; on refusal a toast
        // explains that the location could not be obtained.
        if(checkPermissions()){

            locationUtil.getLocation(requireContext(), this)

        }
        else mainActivity.showToast(getString(R.string.cant_get_locatoin),requireView())



    }

    // Any typeId other than 0 or 2 matches no branch, so the tap does nothing.
    override fun itemSelected(item: SliderModel) {
        // typeId 0 opens a product, 2 opens the products of a vendor
        item.typeId.let {when(it){
            0->{
                navController.navigate(R.id.action_navigation_home_to_productDetailsFragment, bundleOf("product_id" to item.objId))

            }

           2->{
               // Builds a one-vendor list so the products screen gets the same arguments as a list
               // tap: objId becomes the vendor id, the name falls back to type when null, and
               // position 0 selects it.
               val vendor = VendorsModel()
               vendor.id=item.objId
               vendor.name=item.name?:item.type
               navController.navigate(R.id.action_navigation_home_to_productsFragment,bundleOf("clicked_position" to 0,"vendors_list" to arrayListOf(vendor)))



            }
        }}
    }

    // Hides the search icon while the home screen is stopped; onResume shows it again.
    override fun onStop() {

        mainActivity.toolbar.showSearchIcon(false)
        super.onStop()
    }
}
