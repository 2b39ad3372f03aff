/*
 * Binds each RecordListBean to a row with its name, an "edited plus received / received" amount
 * and an editable amount field, and keeps the list data in step with the user's edits. When the
 * field loses focus, its text is parsed back into item.editValue, a refresh of that row is posted
 * and the onValueChange callback fires. The delete button removes the bean from data, posts a full
 * refresh and records nonzero ids in delList for the caller to read. A tag shows the gap between
 * leftPayment and editValue.
 */
package com.brarato.modules.billcenter.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.closeKeyboard
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.findColor
import com.brarato.ext.setDrawableStart
import com.brarato.ext.formatNum
import com.brarato.ext.setVisible
import com.brarato.modules.billcenter.service.entity.response.RecordListBean

import kotlin.math.abs

class BillEditAdapter(
    val paymentType: Int,
    data: MutableList<RecordListBean>
) : BaseQuickAdapter<RecordListBean, BaseViewHolder>(R.layout.item_bill_edit, data) {

    /**
     * Ids of removed rows, with id 0 skipped; nothing in this adapter clears it.
     */
    val delList = arrayListOf<Int>()
    /**
     * Fired after a focus-loss commit and after a delete, while the matching refresh is still only
     * posted.
     */
    private var onValueChange: (() -> Unit)? = null
    private var isRefund = false

    fun setOnValueChange(onValueChange: () -> Unit) {
        this.onValueChange = onValueChange
    }

    fun setRefund(isRefund: Boolean) {
        this.isRefund = isRefund
    }

    private fun isRetireBill(): Boolean =
        paymentType == 4 || paymentType == 7

    private fun canEdit(item: RecordListBean) =
        item.status != 1 && item.status != 5

    private fun canDelete(item: RecordListBean) =
        item.status != 1 && item.status != 5

    override fun convert(helper: BaseViewHolder, item: RecordListBean?) {

        // A null bean leaves the row views as they were from the previous bind.
        item ?: return
        val delBtn = helper.getView<ImageView>(R.id.delBtn)
        val nameTxt = helper.getView<TextView>(R.id.nameTxt)
        val billTxt = helper.getView<TextView>(R.id.billTxt)
        val editTxt = helper.getView<EditText>(R.id.editTxt)
        val tagTxt = helper.getView<TextView>(R.id.tagTxt)

        tagTxt.setTextColor(
            ResourceUtil.getSelectedEnabledColor(
                findColor(R.color.labelGreen),
                ThemeCache.primary
            )
        )
        tagTxt.background = ResourceUtil.getSelectedDrawable(
            shapeGreenDrawable,
            shapeThemeDrawable,
            android.R.attr.state_enabled
        )
        // mutate() gives this drawable its own state, so the alpha of 20 (255 * 0.08 = 20.4,
        // truncated) is applied to it alone.
        tagTxt.background.mutate().alpha = (255 * 0.08).toInt()

        val canEdit = canEdit(item)
        billTxt.visibility = if (isRefund) View.INVISIBLE else View.VISIBLE
        nameTxt.text = item.typeName
        // For example, editValue 50 and recePayment 200 show the two formatted numbers 250 and
        // 200, in that order.
        billTxt.text = "${(item.editValue + item.recePayment).formatNum()}/${item.recePayment.formatNum()}"
        editTxt.setText(item.editValue.formatNum())
        editTxt.isEnabled = canEdit
        // The only remaining row can never be deleted, whatever its status.
        delBtn.isEnabled = data.size > 1 && canDelete(item)

        // 减免标签
        val editFree = item.leftPayment - item.editValue
        // Hidden when there is no difference, when the row is locked, or when the id is 0.
        tagTxt.setVisible(editFree != 0F && canEdit && item.id != 0)
        tagTxt.isEnabled = editFree > 0
        tagTxt.text = "${if (editFree > 0) "减免" else "加收"}${abs(editFree).formatNum()}"
        editTxt.setDrawableStart(
            when {
                item.hasPay == 1 -> R.drawable.money_add
                else -> R.drawable.money_reduce
            }
        )
        editTxt.setCursorThemeColor()
        // Reassigned on every bind, so it always writes to the bean bound last.
        editTxt.onFocusChangeListener = View.OnFocusChangeListener { _, d ->
            if (!d) {
                item.editValue =
                    if (editTxt.text.isEmpty()) 0F else editTxt.text.toString().replace(",", "").toFloatOrNull() ?: 0F
                // Posted, so the row rebinds after this focus callback has returned.
                notifyChange(helper.adapterPosition)
                onValueChange?.invoke()
            }
        }
        // Captured when the row is bound and not recomputed when other rows are removed.
        val isLastItem = helper.adapterPosition == data.size - 1

        editTxt.setOnKeyListener { view, i, keyEvent ->
            val isHideKey = i == KeyEvent.KEYCODE_ENTER
            val isActionUp = keyEvent.action == KeyEvent.ACTION_UP
            // Only on the last row, and only on the key-up of Enter. Focus is moved to billTxt,
            // which triggers the focus-loss commit. Returning false lets the key event continue.
            if (isLastItem && isHideKey && isActionUp) {
                editTxt.clearFocus()
                editTxt.closeKeyboard()
                clearFocus(billTxt)
            }
            false
        }

        delBtn.setOnClickListener {
            // Removes by the holder's current position, not by the bean.
            data.removeAt(helper.adapterPosition)
            notifyChange()
            if (item.id != 0) delList.add(item.id)
            onValueChange?.invoke()
        }
    }

    /**
     * A null position refreshes every row, otherwise only that row.
     */
    private fun notifyChange(p: Int? = null) {
        // Handler() binds to the calling thread's looper. These calls come from view callbacks.
        Handler().post(Runnable {
            if (p == null) notifyDataSetChanged() else notifyItemChanged(p)
        })
    }

    /**
     * billTxt is made focusable here so that it can take focus from the edit field.
     */
    private fun clearFocus(view: View) {
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    /**
     * Created once per adapter on first use, so ThemeCache.primary is read only at that moment.
     */
    private val shapeThemeDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ThemeCache.primary)
            cornerRadius = 8.getDp().toFloat()
        }
    }

    private val shapeGreenDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(findColor(R.color.labelGreen))
            cornerRadius = 8.getDp().toFloat()
        }
    }
}
