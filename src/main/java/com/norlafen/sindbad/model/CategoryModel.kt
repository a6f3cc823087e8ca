/*
 * Maps one category reply with Gson and carries it between screens as a Parcel. The parcel
 * constructor and writeToParcel handle the same five fields in the same order. The category's
 * vendors and sub-categories are written as typed lists, and the sub-categories use this class's
 * own CREATOR, so nesting works at any depth.
 */
package com.norlafen.sindbad.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A category opens its vendors, or, when it has none, its sub-categories. Parcelable because the
 * sub-categories go to their screen in a Bundle ("sup_list").
 */
class CategoryModel() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int = 0
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("vendors")
    @Expose
    var vendors: List<VendorsModel>? = null
    @SerializedName("sub_categories")
    @Expose
    var subCategories: List<CategoryModel>? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other garbles every field that follows.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        image = parcel.readString()
        // A list written as null comes back null, and an empty list comes back empty. The screen
        // can still tell "no vendors" apart from "none sent".
        vendors = parcel.createTypedArrayList(VendorsModel.CREATOR)
        // Uses this class's own CREATOR, so each sub-category is rebuilt with its own vendors and
        // sub-categories in turn.
        subCategories = parcel.createTypedArrayList(CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeTypedList(vendors)
        parcel.writeTypedList(subCategories)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel) = CategoryModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<CategoryModel>(size)
    }
}
