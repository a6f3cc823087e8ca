/*
 * Wraps an API reply: a status flag, message, error list, cart item count and a typed data
 * payload. Gson needs the full parameterized type to build data as T.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MainResponseBody<T> {
    @SerializedName("status")
    @Expose
    var isStatus: Boolean = false
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("data")
    @Expose
    var data: T? = null
    @SerializedName("errors")
    @Expose
    var errors: List<String>? = null
    @SerializedName("cart_items_count")
    @Expose
    var cartItemsCount: Int = 0
}
