/*
 * Maps a coupon JSON object: its code, offer amount, expiry date, timestamps and an expired flag,
 * all taken as the server sends them.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponModel {
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("coupon")
    @Expose
    var coupon: String? = null
    @SerializedName("offer")
    @Expose
    var offer: Int = 0
    /**
     * Kept as a raw string; nothing here parses it or checks it against expired.
     */
    @SerializedName("expire_date")
    @Expose
    var expireDate: String? = null
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null
    @SerializedName("expired")
    @Expose
    var expired: Boolean = false
}
