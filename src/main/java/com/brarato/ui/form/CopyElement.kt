/*
 * Shows a title, a value and an action label, and copies the value to the clipboard as plain text
 * when the element is tapped. The click handler is registered once in init, while convert only
 * fills the texts on each bind.
 */
package com.brarato.ui.form

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.model.Element

class CopyElement @JvmOverloads constructor(tag: String = "") :
    Element<String>(tag, -617786969) {

    init {
        layoutId = R.layout.element_copy
        onClick {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip is labelled "houseNum", and a confirmation message follows the copy.
            val clip = ClipData.newPlainText("houseNum", value)
            clipboard.setPrimaryClip(clip)
            showMsg("复制成功")
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // The title and value views may be missing from the layout and are skipped if so. The
        // action label is tinted with the theme's primary color.
        val titleTxt = helper.itemView.findViewById<TextView?>(R.id.titleTxt)
        val actionTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt)
        val valueTxt = helper.itemView.findViewById<TextView?>(R.id.valueTxt)

        actionTxt.setTextColor(ThemeCache.primary)
        titleTxt?.let {
            it.text = "$title："
        }
        valueTxt?.let {
            it.text = value
        }
    }
}
