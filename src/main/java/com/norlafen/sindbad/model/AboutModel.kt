/*
 * Holds the about screen's text, read by Gson from "body".
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AboutModel {
    @SerializedName("body")
    @Expose
    var body: String? = null
}
