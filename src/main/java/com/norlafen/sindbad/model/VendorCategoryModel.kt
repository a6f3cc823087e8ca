/*
 * A vendor's category as Gson reads it: a numeric id and a name.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VendorCategoryModel {
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("name")
    @Expose
    var name: String? = null
}
