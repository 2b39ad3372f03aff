package com.brarato.service.image

import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.brarato.ext.loadKey

/**
 * An uploaded image: name is its key on the image host (or a whole url), fileName the name of the
 * picked file and extName its extension with the dot (".jpg"). Sent to the server as it is.
 */
open class ServerImage(
    var extName: String?,
    var fileName: String?,
    var name: String?
) : Image() {

    /** 图片类型, for the lists that tell their images apart (see ImageManager.uploadFormImage). */
    var type: Int? = null

    override fun loadTo(imageView: ImageView) {
        imageView.loadKey(name.orEmpty())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(extName)
        dest.writeString(fileName)
        dest.writeString(name)
        dest.writeValue(type)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ServerImage> {
            override fun createFromParcel(source: Parcel) =
                ServerImage(source.readString(), source.readString(), source.readString()).apply {
                    type = source.readValue(Int::class.java.classLoader) as Int?
                }

            override fun newArray(size: Int) = arrayOfNulls<ServerImage>(size)
        }
    }
}
