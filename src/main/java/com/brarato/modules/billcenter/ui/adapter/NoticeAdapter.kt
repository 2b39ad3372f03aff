/*
 * Binds NoticeResponse rows: it builds a title from typeId, billType, firstName and an owner
 * suffix, fills the date, address and price, and shows picture and remark labels. A label appears
 * when the enclosure JSON holds any images or when a remark exists. The checkbox and the divider
 * indent follow isCheckShow. After binding, a main-thread post computes the title's maxWidth. It
 * takes the screen width read in init and subtracts the label, price, padding and checkbox widths.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.brarato.R
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.GsonType
import com.brarato.ext.setTintDrawable
import com.brarato.service.entity.response.NoticeResponse
import com.brarato.service.image.URLImage

class NoticeAdapter(context: Context, val typeId: Int) :
    BaseQuickAdapter<NoticeResponse, BaseViewHolder>(R.layout.item_notice) {

    /**
     * Screen width in pixels, read once at construction.
     */
    private val screenWith: Int
    private val handler: Handler

    init {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWith = wm.defaultDisplay.width
        handler = Handler(Looper.getMainLooper())
    }

    override fun convert(helper: BaseViewHolder, item: NoticeResponse) {

        // The owner suffix is added only for billType 5 when typeId is 3.
        val tempStr = if (item.billType == 5 && typeId == 3) "(业主)" else ""
        // Both a null name and the literal text "null" fall back to the placeholder.
        val firstName = if (null == item.firstName || "null" == item.firstName) "·XXX" else "·${item.firstName}"
        // For typeId 1 and 3, billType 1 selects the received wording and any other value the paid
        // wording.
        val name = when (typeId) {
            1 -> if (item.billType == 1) "已收" else "已付"
            2, 4 -> item.typeName
            3 -> if (item.billType == 1) "已收押金" else "已付押金"
            5 -> "定金"
            else -> item.typeName
        }

        val pics = arrayListOf<URLImage>()
        // A parse failure is only logged, leaving pics empty and the picture label hidden. An
        // empty string yields no images.
        try {
            val picString = item.enclosure
            if (null != picString) {
                val gson = Gson()
                val picUrls = if (picString.isEmpty()) arrayListOf() else gson.fromJson<ArrayList<URLImage>>(
                    picString,
                    GsonType(
                        ArrayList::class.java,
                        arrayOf(URLImage::class.java)
                    )
                )
                pics.addAll(picUrls)
            }
        } catch (ex: JsonParseException) {
            ex.printStackTrace()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
        }

        val isPic = pics.isNotEmpty()
        val isRemark = !(item.remark.isNullOrEmpty())

        helper.setText(R.id.tv_name, name + firstName + tempStr)
            .setText(R.id.tv_delay_date, "应付日: ${item.noticeDate}")
            .setText(R.id.tv_delay_day, item.noticeDayStr)
            .setText(R.id.tv_address, if (item.address.isNullOrEmpty()) "" else item.address)
            .setText(R.id.tv_price, "¥" + NumberUtils.formatNum(item.amount))
            .setTextColor(
                R.id.tv_delay_day,
                ContextCompat.getColor(mContext, if (item.noticePeriod > 0) R.color.fontDark else R.color.alert)
            )
            .setGone(R.id.checkbox, item.isCheckShow)
            .setGone(R.id.tv_delay_date, typeId == 2 || typeId == 4).setGone(R.id.tv_pic, isPic)
            .setGone(R.id.tv_remark, isRemark)
            .setChecked(R.id.checkbox, item.isCheck)

        val linearParams =
            helper.itemView.findViewById<View>(R.id.divider_view).layoutParams as RelativeLayout.LayoutParams
        // The divider is indented 52dp when the checkbox is visible, otherwise it runs full width.
        linearParams.setMargins(if (item.isCheckShow) 52.getDp() else 0, 0, 0, 0)
        helper.itemView.findViewById<View>(R.id.divider_view).layoutParams = linearParams

        val drawableSelect = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        helper.itemView.findViewById<CheckBox>(R.id.checkbox).background =
            ResourceUtil.getSelectedDrawable(drawableSelect!!, mContext.getDrawable(R.drawable.icon_choice_not)!!)

        // 42dp per visible label, so both labels reserve 84dp.
        val labelWith = if (isPic && isRemark) 42.getDp() * 2 else if (isPic) 42.getDp() else if (isRemark) 42.getDp() else 0

        // Posted so the checkbox and price widths are read after this bind returns.
        handler.post {

            val checkWith = when (item.isCheckShow) {
                true -> 10.getDp() + helper.itemView.findViewById<CheckBox>(R.id.checkbox).width
                else -> 0
            }

            // At 3x density: a 1080 screen, two labels (252), a price of 200, 3×10dp (90) and
            // 2×16dp (96), with no checkbox, give 1080 - 252 - 200 - 90 - 96 = 442 px.
            helper.itemView.findViewById<TextView>(R.id.tv_name).maxWidth =
                screenWith - labelWith - helper.itemView.findViewById<TextView>(R.id.tv_price).width - 10.getDp() * 3 - 16.getDp() * 2 - checkWith
        }
    }
}
