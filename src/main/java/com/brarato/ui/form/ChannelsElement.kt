/*
 * Builds a single-choice list of channels from ChannelResponse entries and draws it as full-width
 * text rows separated by divider lines. The init block turns each response into a ChannelBean,
 * takes its id, enabled state and message either from the caller's two permission flags or from
 * the response fields, and then selects the first enabled option as value. On each bind, convert
 * sets the checked flags to match value by id and rebuilds the rows. A tap on a row selects it
 * only when the channel is both enabled and published; otherwise the row shows a dialog or an
 * error message.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showError
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.ui.form.model.ChannelBean
import com.brarato.ui.widget.XianYuNoPublishDialog

/**
 * The constructor is private, so callers go through createInstance. The element's value holds the
 * selected ChannelBean.
 */
class ChannelsElement private constructor(tag: String, isPaperContract: Boolean, isOnlineContract: Boolean, channelResponses: List<ChannelResponse>) :
    Element<ChannelBean>(tag, -2032049940) {

    /**
     * Holds one ChannelBean per response, in input order, so a row's position maps back to its
     * index here; init, convert and row clicks change the checked flags in place.
     */
    private var options = arrayListOf<ChannelBean>()

    init {
        layoutId = R.layout.channel_element_layout
        for (response in channelResponses) {
            val type: Int
            val enabled: Boolean
            // Two channel names are matched literally and get fixed ids 1 and 0, with enabled
            // taken from isOnlineContract or isPaperContract and a fixed error text when that flag
            // is false. Any other channel uses channelType as its id, is enabled only when enabled
            // == 1, and takes its first message, or an empty string when messages is null or
            // empty.
            val message = when {
                response.channelName == "新签电子合同" -> {
                    type = 1
                    enabled = isOnlineContract
                    if (enabled) null else "您暂无新签电子合同权限"
                }
                response.channelName == "已签纸质合同" -> {
                    type = 0
                    enabled = isPaperContract
                    if (enabled) null else "您暂无已签纸质合同权限"
                }
                else -> {
                    type = response.channelType
                    enabled = response.enabled == 1
                    response.messages?.firstOrNull() ?: ""
                }
            }
            // Only the value 1 counts as published, and an unpublished channel cannot be selected
            // even when it is enabled.
            val published = response.published == 1
            options.add(
                ChannelBean(
                    id = type,
                    name = response.channelName,
                    checked = false,
                    enabled = enabled,
                    message = message,
                    published = published
                )
            )
        }
        // Starts with the first enabled channel selected. When no channel is enabled or the list
        // is empty, nothing is selected.
        val firstEnabled = options.firstOrNull { it.enabled }
        firstEnabled?.let {
            it.checked = true
            value = it
        }
    }

    /**
     * 渠道
     */
    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val layout = helper.itemView.findViewById<LinearLayout>(R.id.ll_channels)
        // The checked flags are recomputed from value by id, so a value set from outside still
        // gets the tick.
        value?.let { channelBean ->
            options.forEach {
                it.checked = it.id == channelBean.id
            }
        }
        // Rows are rebuilt from scratch on every bind, so clearing the layout first keeps rows
        // from being added twice.
        layout.removeAllViews()

        options.forEachIndexed { index, (id, name, checked, enabled, message, published) ->
            val view = TextView(context)
            view.id = id
            view.text = name
            view.setBackgroundColor(Color.WHITE)
            if (checked) {
                val drawable = ContextCompat.getDrawable(context, R.drawable.icon_yes)
                // setCompoundDrawables draws nothing without bounds, so the tick is sized to its
                // minimum dimensions.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                view.setCompoundDrawables(null, null, drawable, null)
                view.setOnClickListener { message?.let(::showError) }
            } else {
                view.setCompoundDrawables(null, null, null, null)
            }
            // When the element is disabled, every row is disabled and ignores taps.
            view.isEnabled = !isDisabled
            // An enabled, published row becomes the selection. An unpublished row with id 15 opens
            // XianYuNoPublishDialog, and a disabled row shows its message. An enabled but
            // unpublished row with any other id does nothing.
            view.setOnClickListener {
                if (enabled && published) {
                    var indexOfChild = layout.indexOfChild(it)
                    // every channel after the first is preceded by a divider view
                    if (indexOfChild > 0) {
                        // For example, with three channels the children are row, line, row, line,
                        // row, so the third row is child 4, and 4 / 2 = 2 gives its index in
                        // options.
                        indexOfChild /= 2
                    }
                    options.forEachIndexed { i, channelBean ->
                        channelBean.checked = i == indexOfChild
                    }
                    // The next convert reads this value to tick the matching row again.
                    value = options[indexOfChild]
                    //闲鱼未开放
                } else if (id == 15 && !published) {
                    XianYuNoPublishDialog(context).show()
                } else if (!enabled) {
                    message?.let(::showError)
                }
            }
            view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            view.setTextColor(ContextCompat.getColor(context, R.color.fontDark))
            val params1 = 60.dp
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params1)

            view.layoutParams = params
            layout.addView(view)
            // Adding a 1 dp divider between rows but not after the last one keeps rows at even
            // child indices, which the click handler depends on.
            if (index != options.size - 1) {
                val line = View(context)
                val params2 = 1.dp
                val params3 = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    params2
                )
                line.setBackgroundColor(ContextCompat.getColor(context!!, R.color.strokeLine))
                line.layoutParams = params3
                layout.addView(line)
            }
        }
    }

    companion object {
        fun createInstance(
            tag: String,
            isPaperContract: Boolean,
            isOnlineContract: Boolean,
            channelResponses: List<ChannelResponse>
        ) = ChannelsElement(tag, isPaperContract, isOnlineContract, channelResponses)
    }
}
