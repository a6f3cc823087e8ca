// Stand-in for the FilePicker library's Configurations (com.jaiselrahman.filepicker, not served
// here): the picker's settings, built with Configurations.Builder and passed as the "CONFIGS" extra.
package com.jaiselrahman.filepicker.config

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds the picker's settings as read-only values set only through Builder (by default images are
 * shown and maxSelection is -1). It parcels them as one array of six booleans followed by
 * maxSelection, and CREATOR reads them back in that same order.
 */
class Configurations private constructor(
    val checkPermission: Boolean,
    val showImages: Boolean,
    val showAudios: Boolean,
    val imageCapture: Boolean,
    val skipZeroSizeFiles: Boolean,
    val singleChoiceMode: Boolean,
    val maxSelection: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanArray(booleanArrayOf(checkPermission, showImages, showAudios, imageCapture, skipZeroSizeFiles, singleChoiceMode))
        dest.writeInt(maxSelection)
    }

    class Builder {
        private var checkPermission = false
        private var showImages = true
        private var showAudios = false
        private var imageCapture = false
        private var skipZeroSizeFiles = false
        private var singleChoiceMode = false
        private var maxSelection = -1 // -1: no limit

        fun setCheckPermission(checkPermission: Boolean) = apply { this.checkPermission = checkPermission }
        fun setShowImages(showImages: Boolean) = apply { this.showImages = showImages }
        fun setShowAudios(showAudios: Boolean) = apply { this.showAudios = showAudios }
        fun enableImageCapture(imageCapture: Boolean) = apply { this.imageCapture = imageCapture }
        fun setMaxSelection(maxSelection: Int) = apply { this.maxSelection = maxSelection }
        fun setSkipZeroSizeFiles(skipZeroSizeFiles: Boolean) = apply { this.skipZeroSizeFiles = skipZeroSizeFiles }
        fun setSingleChoiceMode(singleChoiceMode: Boolean) = apply { this.singleChoiceMode = singleChoiceMode }

        fun build() = Configurations(checkPermission, showImages, showAudios, imageCapture, skipZeroSizeFiles, singleChoiceMode, maxSelection)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Configurations> {
            override fun createFromParcel(source: Parcel): Configurations {
                val b = source.createBooleanArray()!!
                return Configurations(b[0], b[1], b[2], b[3], b[4], b[5], source.readInt())
            }

            override fun newArray(size: Int) = arrayOfNulls<Configurations>(size)
        }
    }
}
