package com.brarato.ui.form.create

import android.content.Context
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.form.model.Header
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Fills the header of the create-house forms (create_form_header): the step's hint, in the theme
 * colour.
 */
class CreateBuildAddressHeaderConfig(private val context: Context) : Header.Config {
    override fun config(holder: BaseViewHolder, header: Header) {
        holder.getView<TextView>(R.id.headerTxt).apply {
            text = context.getString(R.string.create_form_header_tip)
            setTextColor(ThemeCache.primary)
        }
    }
}

/** The header of the create-house forms. */
fun createHeaderConfig(context: Context): Header.Config = CreateBuildAddressHeaderConfig(context)
