/*
 * Holds a building style's name, space and images, and flattens them into an Android Parcel.
 * writeToParcel and createFromParcel must handle the fields in the same order. A 1 or 0 int flag
 * before each nullable value tells the reader whether that value follows.
 */
package com.brarato.ui.form.model

import android.os.Parcel
import android.os.Parcelable
import com.brarato.service.image.Image
import com.brarato.service.image.ServerImage

data class BuildingStyle(var name: String?, var space: Float?,
                         var preImages: List<Image>?) : Parcelable {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it. It is also never
     * parceled, so a recreated instance has it null.
     */
    var images: List<ServerImage>? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        if (space != null) {
            parcel.writeInt(1)
            parcel.writeFloat(space!!)
        } else {
            parcel.writeInt(0)
        }
        if (preImages != null) {
            parcel.writeInt(1)
            // The count lets the reader rebuild a list of exactly this size.
            parcel.writeInt(preImages!!.size)
            for (image in preImages!!) {
                parcel.writeParcelable(image, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BuildingStyle> {
        override fun createFromParcel(parcel: Parcel): BuildingStyle {
            val name = parcel.readString()
            // A zero flag means space was null and no float follows.
            val space = if (parcel.readInt() != 0) parcel.readFloat() else null
            val preImages = if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                MutableList(count) { _ -> parcel.readParcelable<Image>(BuildingStyle::class.java.classLoader) }
            } else {
                null
            }
            return BuildingStyle(name, space, preImages)
        }

        override fun newArray(size: Int): Array<BuildingStyle?> {
            return arrayOfNulls(size)
        }
    }
}
