/*
 * Request body for a checkout, carrying payment method, notes, location, coupon and the cart
 * entries being ordered.
 */
package com.norlafen.sindbad.model.body_model

import com.google.gson.annotations.SerializedName

class CheckOutBody(@field:SerializedName("payment_method")
                        var paymentMethod: Int,
                        @field:SerializedName("notes")
                        var notes : String,
                        @field:SerializedName("cart_id")
                        var cartIds: List<Int>,
                        @field:SerializedName("location")
                        var location: String,
                        @field:SerializedName("coupon")
                        var coupon : String
)
