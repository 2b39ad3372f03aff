/*
 * Holds an image picked on the device by its content Uri. loadTo hands the Uri to Glide, which
 * shows ic_img_failed if the image cannot load. Parcelling keeps only the Uri, and CREATOR
 * rebuilds the image from it.
 */
package com.brarato.service.image

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.brarato.R

/**
 * An image picked or taken on this device, not uploaded yet.
 */
class UriImage(val uri: Uri) : Image() {

    override fun loadTo(imageView: ImageView) {
        Glide.with(imageView).load(uri).error(R.drawable.ic_img_failed).into(imageView)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the uri is written, so createFromParcel reads back exactly one Parcelable.
        dest.writeParcelable(uri, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UriImage> {
            override fun createFromParcel(source: Parcel) =
                UriImage(source.readParcelable(Uri::class.java.classLoader)!!)

            override fun newArray(size: Int) = arrayOfNulls<UriImage>(size)
        }
    }
}
