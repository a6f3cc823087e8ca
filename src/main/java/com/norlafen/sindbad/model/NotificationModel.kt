/*
 * One notification as Gson maps it. createdAt stays the server's raw string, with no date parsing
 * here.
 */
package com.norlafen.sindbad.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationModel {
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("body")
    @Expose
    var body: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
}
