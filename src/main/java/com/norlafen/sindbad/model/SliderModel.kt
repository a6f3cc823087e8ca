package com.norlafen.sindbad.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A slide that opens a product (type_id 0, obj_id is the product) or a vendor (type_id 2, obj_id
 * is the vendor). Parcelable because the home slides go to the sub-categories screen in a Bundle.
 */
class SliderModel() : Parcelable {
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("type_id")
    @Expose
    var typeId: Int = 0
    @SerializedName("obj_id")
    @Expose
    var objId: Int = 0

    constructor(parcel: Parcel) : this() {
        image = parcel.readString()
        name = parcel.readString()
        type = parcel.readString()
        typeId = parcel.readInt()
        objId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeInt(typeId)
        parcel.writeInt(objId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SliderModel> {
        override fun createFromParcel(parcel: Parcel) = SliderModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SliderModel>(size)
    }
}
