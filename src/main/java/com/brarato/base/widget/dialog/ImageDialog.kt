/*
 * Shows one image, either from a drawable resource or from a URL loaded with Glide, with a
 * stronger 0.8 dim. Zero and empty mark each source as unset; if both are set, the resource is
 * shown first and then replaced by the URL load. Tapping the image or outside it closes the
 * dialog.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import com.bumptech.glide.Glide
import com.brarato.base.R
import kotlinx.android.synthetic.main.dialog_image.*

class ImageDialog(context: Context) : BaseDialog(context) {

    private var imgRes: Int = 0
    private var imgUrl: String = ""

    fun show(res: Int) {
        imgRes = res
        show()
    }

    fun show(url: String) {
        imgUrl = url
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image)
        setCanceledOnTouchOutside(true)
        imgView.setOnClickListener { dismiss() }
        if (imgRes != 0) {
            imgView.setImageResource(imgRes)
        }
        if (imgUrl.isNotEmpty()) {
            Glide.with(context).load(imgUrl).into(imgView)
        }
    }

    override fun alpha(): Float {
        return 0.8f
    }
}
