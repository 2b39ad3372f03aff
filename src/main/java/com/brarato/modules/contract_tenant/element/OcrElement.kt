/*
 * Form element that shows a title with a scan button, hidden while auth is true. Tapping the
 * button runs an OCR capture inside the host's network block and uploads the captured file under
 * "certifs_photo". It then passes the recognized info and a ServerImage describing the upload to
 * the callback set by onScan. reloadAuth changes auth and reloads the element so the button's
 * visibility follows it.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.network
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.model.OCRHelper
import com.brarato.service.entity.response.OutputInfo
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage

class OcrElement(private var auth: Boolean) : Element<String>(KEY) {

    companion object {

        const val KEY = "ocr"

        operator fun get(form: Form): OcrElement? = form.getElementByTag(KEY) as? OcrElement
    }

    private var onScan: ((OutputInfo, ServerImage) -> Unit)? = null

    init {
        layoutId = R.layout.element_ocr
        title = "承租人信息"
        decoration = false
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val ocrBtn = helper.itemView.findViewById<ImageView>(R.id.ocrBtn)
        ocrBtn.setTintColor()
        ocrBtn.setVisible(!auth)
        ocrBtn.onClick { takeOcr() }
    }

    fun onScan(onScan: (OutputInfo, ServerImage) -> Unit): OcrElement {
        this.onScan = onScan
        return this
    }

    fun reloadAuth(auth: Boolean) {
        this.auth = auth
        reload()
    }

    private fun takeOcr() {
        // The cast throws unless the element's context is a FragmentActivity.
        val host = context as FragmentActivity
        host.network {
            val reply = OCRHelper.takeOCR(host)
            val file = reply.file
            val paths = ImageManager.uploadPathSync("certifs_photo", listOf(file.path))
            // Only one file is sent, so the path at index 0 belongs to it.
            val path = paths[0]
            // The extension is passed with a leading dot, e.g. ".jpg". If no callback was set, the
            // upload result is dropped.
            onScan?.invoke(reply.info, ServerImage(".${file.extension}", file.name, path))
        }
    }

}
