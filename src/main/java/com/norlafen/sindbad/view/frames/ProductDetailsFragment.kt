/*
 * Shows one product's details in a bottom sheet and lets the user pick a quantity, a price type
 * and sub-detail options before adding it to the cart. onActivityCreated reads the "product_id"
 * argument and asks ProductDetailsViewModel for that product. It then wires the views through
 * initView, observeData and onClick, and the LiveData observers fill those views once results
 * arrive. The fields type, amount and selectedDetails collect the user's choices, and the
 * add-to-cart button sends all three together. The activity's loading dialog is shown before each
 * view-model request and hidden in each of the three observers.
 */
package com.norlafen.sindbad.view.frames

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlafen.sindbad.R
import com.norlafen.sindbad.model.ProductModel
import com.norlafen.sindbad.uitl.toInt
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.adapter.ImageProductSliderAdapter
import com.norlafen.sindbad.view.adapter.ProductDetailsAdapter
import com.norlafen.sindbad.view.adapter.ProductSupDetailsAdapter
import com.norlafen.sindbad.viewmodel.ProductDetailsViewModel
import com.smarteist.autoimageslider.SliderView
import kotlin.properties.Delegates

/**
 * Passes itself to ProductDetailsAdapter as the ProductSupDetailsAdapter.OnItemClick listener, so
 * selections arrive in itemSelected.
 */
class ProductDetailsFragment : BottomSheetDialogFragment(), ProductSupDetailsAdapter.OnItemClick{

    private lateinit var viewModel: ProductDetailsViewModel
    private lateinit var activity: MainAppContentActivity
    /**
     * Uses Delegates.notNull, so reading it before onActivityCreated assigns it throws
     * IllegalStateException.
     */
    private var productId by Delegates.notNull<Int>()
    lateinit var productModel: ProductModel
     /**
      * 0 selects the per-kilo price and any other value the per-piece price in getPrice. The value
      * 1 makes the quantity step 1.0, and any other value makes it 0.5.
      */
     var type =0;
     /**
      * bindValueToAmountView keeps this above zero by resetting zero or negative values to 1.0.
      */
     var amount: Double = 1.0
    lateinit var imageSliderAdapter: ImageProductSliderAdapter
    private lateinit var adapter: ProductDetailsAdapter
     /**
      * Keyed by sub-detail type, so picking another item of the same type replaces the earlier id.
      */
     var selectedDetails: MutableMap<String, Int> = mutableMapOf()
    private lateinit var navController: NavController
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned here because onCreateView runs before onActivityCreated, which already calls
        // activity.showDialog().
        activity = MainAppContentActivity.getInstance()
        return inflater.inflate(R.layout.fragment_product_details, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The bottom-sheet frame is looked up only once the dialog is shown. The sheet then opens
        // fully expanded, and skipCollapsed makes a drag down dismiss it instead of collapsing it.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            )
            val behavior=BottomSheetBehavior.from(bottomSheet!!)
            behavior.skipCollapsed=true
            behavior.state=BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = NavHostFragment.findNavController(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView must run before observeData, because the observers write to adapter and
        // imageSliderAdapter, which are lateinit and would throw if unset.
        viewModel = ViewModelProvider(this).get(ProductDetailsViewModel::class.java)
        productId = requireArguments().getInt("product_id")
        activity.showDialog()
            viewModel.getProductWithId(productId)
        initView()
        observeData()
        onClick()
    }

    private fun onClick() {
        requireView().findViewById<Button>(R.id.btn_add_to_cart)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity.showDialog()
                    // values.map copies the chosen sub-detail ids into a list, in the map's
                    // insertion order.
                    viewModel.addToCart(productId, amount, type, selectedDetails.values.map { d -> d })

                }

            })

        requireView().findViewById<Button>(R.id.tv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        requireView().findViewById<Button>(R.id.btn_increase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For example, with type 0 an amount of 1.0 becomes 1.5, and with type 1 it
                // becomes 2.0.
                amount += if (type==1) 1.0 else 0.5;
                bindValueToAmountView()
            }

        })

        requireView().findViewById<Button>(R.id.btn_decrease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Going from 0.5 to 0.0 with type 0 is caught by bindValueToAmountView, which
                // resets the amount to 1.0.
                amount -= if (type==1) 1.0 else 0.5;
                bindValueToAmountView()
            }

        })

        //tv_order_amount
        requireView().findViewById<TextView>(R.id.tv_order_amount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = Dialog(requireContext())
                dialog.requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.input_dialog)
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.findViewById<Button>(R.id.btn_update).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val editText = dialog.findViewById<EditText>(R.id.et_order_number)
                        // Blank or non-numeric input closes the dialog and keeps the current amount.
                        if (editText.text.toString().toDoubleOrNull() != null) {
                            // Any parsed number is accepted as typed, for example 2.75, even when
                            // it does not match the step. A value of 0 or less becomes 1.0 when it
                            // is bound.
                            amount = editText.text.toString().toDouble()
                            bindValueToAmountView()
                            dialog.dismiss()
                        } else {
                            dialog.dismiss()
                        }

                    }

                })
                dialog.show()

            }

        })

        requireView().findViewById<SwitchCompat>(R.id.sc_price_switcher)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Relies on productModel already being loaded, because getPrice and
                    // productModel.details read it.
                    type = isChecked.toInt()
                    adapter.priceType=type
                    requireView().findViewById<TextView>(R.id.tv_product_price).text = getPrice()
                    // The list is assigned again after priceType changes, so the adapter receives
                    // it under the new type.
                    adapter.list = productModel.details!!
                }

            })
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_product_details).layoutManager =
            LinearLayoutManager(context)
        adapter = ProductDetailsAdapter(requireContext(), this)
        requireView().findViewById<RecyclerView>(R.id.rv_product_details).adapter = adapter
        showImageSlider()
    }


    private fun observeData() {
        viewModel.onErrorThrowableMutableLiveData.observe(viewLifecycleOwner, Observer { error ->
            activity.hideDialog()
            // Hides the loading dialog first, so a failed request does not leave it on screen.
            error.errorHandler(activity)
        })
        viewModel.mutableLiveData.observe(viewLifecycleOwner, Observer { model ->
            activity.hideDialog()
            // A null model throws here, as do null images, productPrices or details below.
            productModel = model!!
            imageSliderAdapter.list = productModel.images!!
            requireView().findViewById<TextView>(R.id.tv_product_rate)
                .setText(productModel.rate.toString())
            requireView().findViewById<TextView>(R.id.tv_product_name).setText(productModel.name)
            requireView().findViewById<TextView>(R.id.tv_product_description)
                .setText(productModel.description)


            type = productModel.productPrices!!.type

            // Both price types are offered: show the switcher and start with the per-kilo price
            if (type==2){
                requireView().findViewById<RelativeLayout>(R.id.rl_price_control)
                    .visibility= View.VISIBLE
                type=0
            }

            requireView().findViewById<TextView>(R.id.tv_product_price).text = getPrice()


            // priceType is set before list, so the adapter already has the type when it receives
            // the rows.
            adapter.priceType=type
            adapter.list = productModel.details!!


        })

        // The returned value is not used. Success only shows the toast on the parent fragment's
        // view and closes the sheet.
        viewModel.addToCartMutableLiveData.observe(viewLifecycleOwner, Observer { model ->
            activity.hideDialog()
            activity.showToast(getString(R.string.item_added), requireParentFragment().requireView())
            dismiss()
        })

    }



    /**
     * The discount decides which price set is read. For example, discount 0 with type 0 shows
     * productPrices.priceByKilo, while discount 10 with type 1 shows
     * pricesAfterDisount.priceByPiece. Each label comes from string resources and ends in " :".
     */
    private fun getPrice():String {
        return   if (type==0){

            getString(R.string.price)+" " + getString(R.string._for) +" "+ getString(R.string.kilo)+" :"+
                    if (productModel.discount <=0)
                        productModel.productPrices!!.priceByKilo.toString()
                    else
                        productModel.pricesAfterDisount!!.priceByKilo.toString()
        }else{

            getString(R.string.price)+" " + getString(R.string._for) +" "+ getString(R.string.picec)+" :"+
                    if (productModel.discount <=0)
                        productModel.productPrices!!.priceByPiece.toString()
                    else
                        productModel.pricesAfterDisount!!.priceByPiece.toString()
        }
    }

    /**
     * For example, an amount of 0.0 is replaced by 1.0 and shown as "1.0", while 1.5 is shown
     * unchanged.
     */
    fun bindValueToAmountView(){
        if (amount>0)
            requireView().findViewById<TextView>(R.id.tv_order_amount).text = amount.toString()
        else {
            amount = 1.0
            requireView().findViewById<TextView>(R.id.tv_order_amount).text = amount.toString()
        }
    }



    private fun showImageSlider() {
        // Created empty here. The product observer later fills it by assigning its list.
        imageSliderAdapter = ImageProductSliderAdapter(requireContext())
         requireView().findViewById<SliderView>(R.id.sv_product_img)
            .setSliderAdapter(imageSliderAdapter)
    }

    override fun itemSelected(item: ProductModel.SubdetailsEntity) {
        Log.e("TAG", "itemSelected: "+item.index+", "+item.id )
       // item.type!! throws when the type is null. For example, choosing id 7 and then id 9 under
       // the same type leaves only 9 to be sent to the cart.
       selectedDetails.put(item.type!!,item.id)
    }


}
