/*
 * The signed-in user as the register reply returns it. The tests store it with
 * AppPreference.saveUser. apiToken is what later authorised calls such as addToCart and
 * getUserOrders pass.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserModel {
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("mobile")
    @Expose
    var mobile: String? = null
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("street")
    @Expose
    var street: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("api_token")
    @Expose
    var apiToken: String? = null
    @SerializedName("city")
    @Expose
    var city: CityModel? = null
}
