/*
 * Maps one city JSON object; country is parsed as a nested CountryModel, and a missing numeric key
 * stays 0.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CityModel {
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("delivered_cost")
    @Expose
    var deliveredCost: Int = 0
    @SerializedName("country")
    @Expose
    var country: CountryModel? = null
}
