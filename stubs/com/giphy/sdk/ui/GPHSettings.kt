// Local stand-in for the Giphy SDK 2.x picker settings: the media types the picker offers,
// passed to GiphyDialogFragment as a Parcelable argument.
package com.giphy.sdk.ui

import android.os.Parcel
import android.os.Parcelable

class GPHSettings(var mediaTypeConfig: Array<GPHContentType> = arrayOf(GPHContentType.gif)) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(mediaTypeConfig.map { it.name }.toTypedArray())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GPHSettings> = object : Parcelable.Creator<GPHSettings> {
            override fun createFromParcel(source: Parcel): GPHSettings =
                GPHSettings(source.createStringArray()!!.map { GPHContentType.valueOf(it) }.toTypedArray())

            override fun newArray(size: Int): Array<GPHSettings?> = arrayOfNulls(size)
        }
    }
}
