package com.brarato.service.image

import android.os.Parcelable
import android.widget.ImageView

/**
 * An image of a form or list: picked on this device (UriImage) or already on the server
 * (ServerImage, URLImage). Parcelable, so image lists can be passed between screens.
 */
abstract class Image : Parcelable {

    abstract fun loadTo(imageView: ImageView)

    override fun describeContents(): Int = 0
}
