package com.brarato.service.image

import android.os.Parcel
import android.os.Parcelable

/**
 * An image the server already has, given by its url or key. It has the JSON form of ServerImage
 * (url is name, localKey is fileName, thumbKey is extName), so lists of either parse as the other.
 */
class URLImage(url: String?, localKey: String?, thumbKey: String?) : ServerImage(thumbKey, localKey, url) {

    val url: String?
        get() = name

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<URLImage> {
            override fun createFromParcel(source: Parcel): URLImage {
                val ext = source.readString()
                val file = source.readString()
                return URLImage(source.readString(), file, ext).apply {
                    type = source.readValue(Int::class.java.classLoader) as Int?
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<URLImage>(size)
        }
    }
}
