/*
 * Maps the cart listing JSON: a list of cart lines plus totals for items, tax and delivery. Each
 * line embeds a ProductModel and a list of key/value strings. Totals are read as sent; nothing
 * here recomputes them from the lines.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CartModel {

    @SerializedName("carts")
    @Expose
    val carts: List<CartsEntity>? = null
    /**
     * Unlike the other properties, this one keeps the snake_case JSON name as its Kotlin name.
     */
    @SerializedName("total_price")
    @Expose
    var total_price: Double = 0.toDouble()
    @SerializedName("tax")
    @Expose
    var tax: Double = 0.toDouble()
    @SerializedName("delivery_cost")
    @Expose
    var deliveryCost: Double = 0.toDouble()
    @SerializedName("total_carts_price")
    @Expose
    var totalCartsPrice: Double = 0.toDouble()
    @SerializedName("total_price_after_adding_tax_and_delivery_cost")
    @Expose
    var totalPriceAfterAddingTaxAndDeliveryCost: Double = 0.toDouble()


    class CartsEntity {
        @SerializedName("id")
        @Expose
        val id: Int = 0
        @SerializedName("quantity")
        @Expose
        val quantity: Double = 0.toDouble()
        @SerializedName("price")
        @Expose
        val price: Double = 0.toDouble()
        @SerializedName("special_sizes")
        @Expose
        val specialSizes: Boolean = false
        @SerializedName("product")
        @Expose
        val product: ProductModel? = null
        // Free-form key/value string pairs; either may be null when the JSON omits it.
        @SerializedName("cart_data")
        @Expose
        val cartData: List<CartDataEntity>? = null
    }

    class CartDataEntity {
        @SerializedName("key")
        @Expose
        val key: String? = null
        @SerializedName("value")
        @Expose
        val value: String? = null
    }
}
