/*
 * Maps the server's reply to adding a product to the cart: the stored line's ids, quantity, price,
 * timestamps and its detail pairs. Keys missing from the JSON leave the declared defaults of 0,
 * 0.0 or null.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AddToCartResponce {
    @SerializedName("client_id")
    @Expose
    val clientId: Int = 0
    @SerializedName("product_id")
    @Expose
    val productId: Int = 0
    @SerializedName("quantity")
    @Expose
    val quantity: Double = 0.toDouble()
    @SerializedName("price")
    @Expose
    val price: Double = 0.toDouble()
    @SerializedName("id")
    @Expose
    val id: Int = 0
    @SerializedName("created_at")
    @Expose
    val createdAt: String? = null
    @SerializedName("updated_at")
    @Expose
    val updatedAt: String? = null
    @SerializedName("details")
    @Expose
    val details: List<DetailsEntity>? = null

    /**
     * Each element pairs a detail_id with a subdetail_id.
     */
    class DetailsEntity {
        @SerializedName("detail_id")
        @Expose
        val detailId: Int = 0
        @SerializedName("subdetail_id")
        @Expose
        val subdetailId: Int = 0
    }
}
