/*
 * Maps an order reply with Gson. It nests the client, the member and the cart lines with their
 * products, so a whole order can travel as one JSON string. The nested types are plain holders
 * with no logic, and every number defaults to zero when the reply leaves it out.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An order as the orders list returns it. The details screen gets it back from Gson JSON, so every
 * field here survives toJson and fromJson.
 */
class OrderModel {
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    /**
     * Money fields default to 0.0 when absent, so a missing value reads as zero rather than
     * failing.
     */
    @SerializedName("price")
    @Expose
    var price: Double = 0.toDouble()
    @SerializedName("tax")
    @Expose
    var tax: Double = 0.toDouble()
    @SerializedName("delivery_cost")
    @Expose
    var deliveryCost: Double = 0.toDouble()
    @SerializedName("total_price")
    @Expose
    var totalPrice: Double = 0.toDouble()
    @SerializedName("status_id")
    @Expose
    var statusId: Int = 0
    @SerializedName("location")
    @Expose
    var location: String? = null
    @SerializedName("notes")
    @Expose
    var notes: String? = null
    @SerializedName("client")
    @Expose
    var client: PersonEntity? = null
    /**
     * Null until a delivery member takes the order.
     */
    @SerializedName("member")
    @Expose
    var member: PersonEntity? = null
    @SerializedName("carts")
    @Expose
    var carts: List<CartsEntity>? = null

    /**
     * Only the mobile number and FCM token are kept for the client and the member.
     */
    class PersonEntity {
        @SerializedName("mobile")
        @Expose
        var mobile: String? = null
        @SerializedName("fcm_token")
        @Expose
        var fcmToken: String? = null
    }

    /**
     * One line of the order: how much of which product, at what price, with its cart data.
     */
    class CartsEntity {
        /**
         * A Double because quantities can be fractional, such as 12.5.
         */
        @SerializedName("quantity")
        @Expose
        var quantity: Double = 0.toDouble()
        @SerializedName("price")
        @Expose
        var price: Double = 0.toDouble()
        @SerializedName("product")
        @Expose
        var product: ProductModel? = null
        /**
         * Uses the same entry type as CartModel, so an order line carries the cart line's data
         * unchanged.
         */
        @SerializedName("cart_data")
        @Expose
        var cartData: List<CartModel.CartDataEntity>? = null
    }
}
