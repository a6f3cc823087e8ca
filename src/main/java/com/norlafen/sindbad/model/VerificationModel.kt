package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All default to null, and Gson leaves null fields out of the serialized JSON by default.
 */
data class VerificationModel(@Expose
                             @SerializedName("email")
                             var email: String? = null,

                             @Expose
                             @SerializedName("code")
                             var code: String? = null,

                             @Expose
                             @SerializedName("password")
                             var password: String? = null
)
