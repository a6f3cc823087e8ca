// Stand-in for the FilePicker library's MediaFile (com.jaiselrahman.filepicker, not served here):
// one picked file, returned in the "MEDIA_FILES" extra.
package com.jaiselrahman.filepicker.model

import android.os.Parcel
import android.os.Parcelable

data class MediaFile(val path: String?, val name: String? = null, val size: Long = 0) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
        dest.writeLong(size)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaFile> {
            override fun createFromParcel(source: Parcel) = MediaFile(source.readString(), source.readString(), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<MediaFile>(size)
        }
    }
}
