/*
 * Binds message items into cards whose content starts collapsed to one line. Each card shows a
 * bold title, an unread dot and a push time shortened for today. A tap switches between one line
 * and full content and swaps the arrow icon. For unread items, the tap also sends a read request
 * tied to the given lifecycle provider and hides the dot.
 */
package com.brarato.modules.message.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.toDate
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.modules.message.data.response.MsgItemResponse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MsgListAdapter(val provider: LifecycleProvider<*>) :
    BaseQuickAdapter<MsgItemResponse, BaseViewHolder>(R.layout.msg_item_layout) {

    override fun convert(helper: BaseViewHolder, item: MsgItemResponse) {
        val cardView: CardView = helper.getView(R.id.cardView)
        (cardView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            if (data.last() == item) 120.getDp() else 0
        helper.setText(com.brarato.jinxiu.R.id.txt_title, item.msgTitle)
        helper.getView<TextView>(com.brarato.jinxiu.R.id.txt_title).paint.isFakeBoldText = true
        // Status 1 means unread, and setGone shows the dot when its flag is true.
        helper.setGone(R.id.view_notRead, item.status == 1)
        val pushTimeDate = item.pushTime?.let { toDate(it, "yyyy-MM-dd HH:mm:ss") }
        // Pushed today: show "今天" plus the time part only
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // A push on the same calendar day as now shows, e.g., "今天 09:30:00", taking the part after
        // the first space. Other days keep the raw string, as does a null time.
        val pushTime =
            if (pushTimeDate != null && dayFormat.format(pushTimeDate) == dayFormat.format(Date())) {
                "今天 ${item.pushTime?.split(" ")?.get(1)}"
            } else {
                item.pushTime
            }
        helper.setText(R.id.txt_date, pushTime)
        helper.setText(R.id.txt_content, item.msgContent)
        val imgArrow = helper.getView<ImageView>(R.id.img_arrow)
        val txtContent = helper.getView<TextView>(R.id.txt_content)
        cardView.setOnClickListener {
            // One line means collapsed. The card expands only when the text is actually cut off,
            // so a tap on short content changes only the read state.
            if (txtContent.maxLines == 1) {
                if (isEllipsis(txtContent)) {
                    imgArrow.setImageDrawable(
                            ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.ic_arrow_up_gray
                            )
                    )
                    txtContent.maxLines = 100
                }
            } else {
                imgArrow.setImageDrawable(
                        ContextCompat.getDrawable(
                                mContext,
                                R.drawable.ic_arrow_down_gray
                        )
                )
                txtContent.maxLines = 1
            }
            if (item.status == 1) {
                markRead(item)
                helper.setGone(R.id.view_notRead, false)
            }

        }
    }

    /**
     * Sends the single id in an array under "ids" and ignores the response.
     */
    private fun markRead(item: MsgItemResponse) {
        enqueue(
                Net.rxRetrofit.create(MessageApi::class.java).peachReadMsg(hashMapOf<String, Any>("ids" to arrayOf(item.id))),
                provider, false, { }
        )
    }

    private fun isEllipsis(textView: TextView): Boolean {
        // Before the first layout pass there is nothing to measure, so the text counts as not cut
        // off. Otherwise the last line's ellipsis count decides.
        val layout = textView.layout ?: return false
        val lines = layout.lineCount
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0
    }
}
