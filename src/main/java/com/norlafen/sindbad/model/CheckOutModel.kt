/*
 * Maps an order returned by checkout: client, payment method, discount, total, location, notes,
 * assigned member and status, plus the cart listings it covers. Both nested value classes turn
 * JSON objects keyed "1", "2" and "3" into named string fields. Each carts element is parsed with
 * the full CartModel shape, totals included.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckOutModel {
    @SerializedName("client_id")
    @Expose
    var clientId: Int = 0
    @SerializedName("payment_method")
    @Expose
    var paymentMethod: String? = null
    @SerializedName("discount")
    @Expose
    var discount: String? = null
    @SerializedName("total_price")
    @Expose
    var totalPrice: Int = 0
    @SerializedName("location")
    @Expose
    var location: String? = null
    @SerializedName("notes")
    @Expose
    var notes: String? = null
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("member_id")
    @Expose
    var memberId: Int = 0
    @SerializedName("status_id")
    @Expose
    var statusId: Int = 0
    @SerializedName("payment_method_values")
    @Expose
    var paymentMethodValues: PaymentMethodValuesEntity? = null
    @SerializedName("status_values")
    @Expose
    var statusValues: StatusValuesEntity? = null
    @SerializedName("carts")
    @Expose
    var carts: List<CartModel>? = null

    /**
     * Only the keys "1" to "3" are mapped; Gson skips any other key in that object.
     */
    class PaymentMethodValuesEntity {
        @SerializedName("1")
        @Expose
        var waiting: String? = null
        @SerializedName("2")
        @Expose
        var inWay: String? = null
        @SerializedName("3")
        @Expose
        var deliver: String? = null
    }

    /**
     * Same key layout as PaymentMethodValuesEntity; an absent key leaves its field null.
     */
    class StatusValuesEntity {
        @SerializedName("1")
        @Expose
        var waiting: String? = null
        @SerializedName("2")
        @Expose
        var inWay: String? = null
        @SerializedName("3")
        @Expose
        var deliver: String? = null
    }
}
