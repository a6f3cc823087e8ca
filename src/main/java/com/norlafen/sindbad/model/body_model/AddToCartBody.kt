/*
 * Request body for adding a product to the cart; quantity is a Double, so fractional amounts can
 * be sent.
 */
package com.norlafen.sindbad.model.body_model

import com.google.gson.annotations.SerializedName

class AddToCartBody(
        @SerializedName("product_id")
        var productId: Int,
        @SerializedName("quantity")
        var quantity: Double,
        @SerializedName("price_type")
        var priceType: Int,
        @SerializedName("sub_details")
        var sub_details: List<Int>
)
