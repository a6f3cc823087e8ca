/*
 * Request body for rating a product; text defaults to an empty string, so it is sent even when not
 * given.
 */
package com.norlafen.sindbad.model.body_model

import com.google.gson.annotations.SerializedName

class RateBody(@SerializedName("product_id")
                   val productId: Int,
                   @SerializedName("rate")
                   val rate: Int,
                   @SerializedName("text")
                   val text: String = ""
)
