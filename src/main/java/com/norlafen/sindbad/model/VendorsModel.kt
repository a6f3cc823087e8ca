/*
 * Maps one vendor with Gson and writes it to a Parcel so vendor lists survive a Bundle. Reading
 * and writing go field by field in one fixed order. The only conversion is isOpen, stored as an
 * int because the code writes no boolean to the Parcel.
 */
package com.norlafen.sindbad.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Parcelable because vendor lists travel to the products screen in a Bundle ("vendors_list").
 */
class VendorsModel() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    /**
     * Coordinates stay strings as the server sends them, so they must be parsed before any
     * distance is worked out.
     */
    @SerializedName("lat")
    @Expose
    var lat: String? = null
    @SerializedName("lng")
    @Expose
    var lng: String? = null
    /**
     * False when absent, so a vendor without the field is treated as closed.
     */
    @SerializedName("is_open")
    @Expose
    var isOpen: Boolean = false
    @SerializedName("expected_arrival_time")
    @Expose
    var expectedArrivalTime: String? = null

    /**
     * Must read in the same order writeToParcel writes. A change on one side only shifts every
     * later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        image = parcel.readString()
        lat = parcel.readString()
        lng = parcel.readString()
        // Only 1 reads as open; any other int reads as closed.
        isOpen = parcel.readInt() == 1
        expectedArrivalTime = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(lat)
        parcel.writeString(lng)
        // 1 for open, 0 for closed, matching the read above.
        parcel.writeInt(if (isOpen) 1 else 0)
        parcel.writeString(expectedArrivalTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VendorsModel> {
        override fun createFromParcel(parcel: Parcel) = VendorsModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<VendorsModel>(size)
    }
}
