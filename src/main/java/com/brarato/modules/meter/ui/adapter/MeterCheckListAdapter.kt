/*
 * Binds meter-reading rows in which a previous-reading and a current-reading field are edited
 * through KeyboardDeviceHelper, with the soft keyboard turned off. convert lays out each row, then
 * setOnTouch adds click and focus listeners; these call initKeyboard, which tracks the field's
 * text with a TextWatcher that writes values back into the row's MeterRecorderInfo and registers
 * move, smart-key and hide handlers with the helper. Losing focus or hiding the keyboard runs
 * test, which records a row's layout position in warnList when the current reading is below the
 * previous one, so convert can redraw the warning after rebinding. mAutoNext, set by
 * changeWithoutCheck and cleared at the end of each convert, skips that check on focus loss.
 */
package com.brarato.modules.meter.ui.adapter

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.toast
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTintDrawable
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.util.KeyboardDeviceHelper
import com.brarato.utils.DecimalFilter
import kotlinx.android.synthetic.main.item_meter_recorder_list.view.*
import java.util.Date

/**
 * 抄表列表Adapter
 */
class MeterCheckListAdapter : BaseQuickAdapter<MeterRecorderInfo, BaseViewHolder>(R.layout.item_meter_recorder_list) {

    /**
     * 标记失去焦点时是否跳过读数检测
     */
    private var mAutoNext = false
    //圆角边框
    private val shapeThemeDrawable: GradientDrawable by lazy { createShapeThemeDrawable() }

    /**
     * Shape used in the focused-state selector next to shapeThemeDrawable for any editable field.
     */
    private val shapeNormalDrawable: GradientDrawable by lazy { createShapeNormalDrawable() }

    /**
     * Background given to the current-reading field when test rejects it, and restored from
     * warnList in convert.
     */
    private val shapeWarnDrawable: GradientDrawable by lazy { createShapeWarnDrawable() }

    /**
     * Built and tinted once, then shared by every row whose existCurrentMonth is 1; it is null
     * when getDrawable returns null.
     */
    private val meterTodoDrawable: Drawable? by lazy { mContext.getDrawable(R.drawable.ic_read_meter_todo)?.setTintDrawable() }

    /**
     * 记录本次修改的值异常的项
     */
    private val warnList: MutableList<Int> = arrayListOf()

    /**
     * Rows are recycled, so every visual property and listener is set again on each bind rather
     * than only when a row is first created.
     */
    override fun convert(helper: BaseViewHolder, item: MeterRecorderInfo) {
        // True when deliveryStatus is 2 or prePayment is 0; such rows show tipTxt and the disabled
        // icon instead of the input pair.
        val hideEditText = hideEditText(item)
        // The room label depends on bizType, e.g. bizType 2 with commonType 3 and serialNum "S1"
        // gives "room-S1", while any bizType other than 1 or 2 gives "floor-room".
        val room = when (item.bizType) {
            1 -> item.room
            2 -> "${item.room}-${when (item.commonType) {
                1 -> "公区"
                else -> item.serialNum ?: ""
            }}"
            else -> "${item.floor}-${item.room}"
        }
        //设置上次读数输入框
        helper.itemView.preEdt.run {
            setCursorThemeColor()
            //屏蔽软键盘弹出来
            showSoftInputOnFocus = false
            filters = arrayOf(DecimalFilter(6, 2))
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            // The previous reading is editable only when parameter is 0; otherwise it is drawn as
            // plain left-aligned text on a transparent background.
            isEnabled = item.parameter == 0
            if (!isEnabled) {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setBackgroundColor(findColor(R.color.transparent))
            } else {
                background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
            }


        }
        //设置本次读数输入框
        helper.itemView.nowEdt.run {
            setCursorThemeColor()
            //屏蔽软键盘弹出来
            showSoftInputOnFocus = false
            filters = arrayOf(DecimalFilter(6, 2))
            // Centred when a reading already exists; with inputScale 0 the field is set to empty
            // text below and is left-aligned with a 20dp inset.
            if (item.inputScale > 0) {
                gravity = Gravity.CENTER
                setPadding(0, 0, 0, 0)
            } else {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setPadding(getDp(20), 0, 0, 0)
            }
            // warnList holds layout positions, so a row that failed test keeps its warning
            // background when it is bound again.
            if (helper.layoutPosition in warnList) {
                background = shapeWarnDrawable
            } else {
                background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
            }
        }
        // Listeners capture this bind's position, so they are replaced on every bind.
        setOnTouch(helper.itemView.preEdt, helper.itemView.nowEdt, helper.layoutPosition)
        // nowEdt is left empty when inputScale is exactly 0, and addressTxt is gone unless bizType
        // is 3.
        helper.setText(R.id.roomTxt, room)
                .setText(R.id.addressTxt, "${item.building
                        ?: "-"}号${item.cell ?: "-"}单元")
                .setText(R.id.preEdt, item.currScale.formatAllNum())
                .setText(R.id.nowEdt, if (item.inputScale != 0f) item.inputScale.formatAllNum() else "")
                .setText(R.id.tipTxt, if (item.deliveryStatus == 2) "物业交割后可抄表，请前往网页端交割" else "预付费模式不支持抄表")
                .setVisible(R.id.tipTxt, hideEditText)
                .setVisible(R.id.doubleEdt, !hideEditText)
                .setGone(R.id.addressTxt, item.bizType != 3)
        helper.itemView.tagImg.apply {
            setImageDrawable(
                    when {
                        hideEditText -> mContext.getDrawable(R.drawable.ic_read_meter_disable)
                        item.existCurrentMonth == 1 -> meterTodoDrawable
                        else -> mContext.getDrawable(R.drawable.ic_read_meter_done)
                    })
        }
        // Reset after each bind, so a changeWithoutCheck call suppresses focus-loss checks only
        // until the next row is bound.
        mAutoNext = false
    }

    /**
     * 设置上次、本次读数输入框的点击和焦点事件
     */
    private fun setOnTouch(preEditText: EditText, nowEditText: EditText, position: Int) {
        // Both fields get the same pre/now pair and position, so either one can move to the other
        // and validate the row.
        setOnTouch(preEditText, preEditText, nowEditText, position)
        setOnTouch(nowEditText, preEditText, nowEditText, position)
    }

    /**
     * 设置单个EditText的TouchListener
     */
    private fun setOnTouch(editText: EditText, preEditText: EditText, nowEditText: EditText, position: Int) {
        // A click opens the keyboard without trimming zeros; only focus gain passes isFocus true.
        editText.setOnClickListener { initKeyboard(editText, position) }
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                initKeyboard(editText, position, true)
            } else {
                // The watcher is detached before reformatting, so the setText in
                // formatUnFocusValue does not write back into the item; the new text has the same
                // numeric value, since an empty previous reading already stored 0f.
                removeTag(editText)
                formatUnFocusValue(editText, preEditText)
                //判断当前位置是否在数据集内，防止越界
                if (data.size > position && !mAutoNext) {
                    test(preEditText, nowEditText, position)
                }
            }
            // Tints the focused row with alert at alpha 10 (0.04 × 255 = 10.2, truncated), and
            // restores opaque white on blur; mutate keeps the alpha change on this row's drawable.
            getViewByPosition(position, R.id.whole)?.apply {
                setBackgroundColor(findColor(if (hasFocus) R.color.alert else R.color.white))
                val drawable = background.mutate()
                drawable.alpha = if (hasFocus) (0.04 * 255).toInt() else 255
            }

        }
    }

    /**
     * 整理框内的数字，失去焦点之后，主要是注意小数点和0的处理
     */
    private fun formatUnFocusValue(editText: EditText, preEditText: EditText) {
        // Only an empty previous-reading field becomes "0.00"; any other parseable text is
        // rewritten with formatAllNum, and text that does not parse, such as an empty current
        // reading, is left unchanged.
        if (editText == preEditText && editText.text.toString().isEmpty()) {
            editText.setText("0.00")
            editText.gravity = Gravity.CENTER
            editText.setPadding(0, 0, 0, 0)
        } else {
            editText.text.toString().toFloatOrNull()?.run {
                editText.setText(formatAllNum())
            }
        }
    }

    /**
     * 初始化键盘操作
     */
    private fun initKeyboard(editText: EditText, position: Int, isFocus: Boolean = false) {
        // The two fields are looked up again by position; if either is not found, nothing is set
        // up and the keyboard is not shown.
        val item = data[position]
        val preEditText = getViewByPosition(position, R.id.preEdt) as? EditText
        val nowEditText = getViewByPosition(position, R.id.nowEdt) as? EditText

        if (preEditText != null && nowEditText != null) {
            // Replaces any warning background with the focus selector while the field is being
            // edited.
            editText.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
            editFocus(editText, position)
            //设置指定EditText监听事件接管键盘响应
            addTag(editText, item, editText == preEditText)
            KeyboardDeviceHelper.setEditText(editText)
            // On focus gain trailing zeros are trimmed: "12.00" becomes "12", "12.50" becomes
            // "12.5", and "12.05" stays as it is.
            if (isFocus) {
                var strNum = editText.text.toString()
                strNum = when {
                    strNum.endsWith(".00") -> strNum.substring(0, strNum.length - 3)
                    strNum.endsWith(".10") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".20") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".30") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".40") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".50") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".60") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".70") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".80") -> strNum.substring(0, strNum.length - 1)
                    strNum.endsWith(".90") -> strNum.substring(0, strNum.length - 1)
                    else -> strNum
                }
                editText.setText(strNum)
            }
            KeyboardDeviceHelper.setInputValue(editText.text.toString())
            // The available-key icon is shown only when inteligentFlag is 1.
            KeyboardDeviceHelper.setKeyIcon(mContext.getDrawable(if (item.inteligentFlag != 1) R.drawable.ic_keyboard_zhi else R.drawable.ic_keyboard_zhi_avail))
            //监听上移动作
            KeyboardDeviceHelper.setOnMoveUpListener {
                when {
                    editText == preEditText -> smoothMoveToPre(position)
                    editText == nowEditText && item.parameter == 1 -> smoothMoveToPre(position)
                    editText == nowEditText && item.parameter == 1 && position != 0 -> smoothMoveToPre(position)
                    else -> editFocus(preEditText)
                }
            }
            //监听下移动作
            KeyboardDeviceHelper.setOnMoveDownListener {
                if (editText == nowEditText) {
                    smoothMoveToNext(position)
                } else editFocus(nowEditText)
            }
            //点击智键
            KeyboardDeviceHelper.setPushClickListener {
                if (item.inteligentFlag == 1) {
                    readLogs(editText, position)
                }
            }
            //键盘隐藏监听：1）主要是监听OK键按后，隐藏键盘；2)检测抄表的度数是否合理
            KeyboardDeviceHelper.setHiddenListener {
                formatUnFocusValue(editText, preEditText)
                test(preEditText, nowEditText, position)
            }
            KeyboardDeviceHelper.showKeyboard()
        }
    }

    /**
     * 统一添加变更文字监听会添加Tag，方便后续统一删除操作：避免重复添加监听，导致点一次按钮，做多次操作
     */
    private fun addTag(editText: EditText, item: MeterRecorderInfo, isPreEditText: Boolean) {
        // Empty text stores 0f; for the current reading it also clears isChanged, and any other
        // text is parsed and stored with isChanged true.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    if (isPreEditText) item.currScale = 0f
                    else {
                        item.isChanged = false
                        item.inputScale = 0f
                    }
                } else {
                    if (isPreEditText) item.currScale = s.toString().toFloat()
                    else {
                        item.isChanged = true
                        item.inputScale = s.toString().toFloat()
                    }
                }
                // Keeps the helper's input value in step with every edit, including the trim and
                // the fetched reading.
                KeyboardDeviceHelper.setInputValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        // The tag keeps the one watcher this adapter added, so a later focus does not stack
        // watchers that would each apply a key press.
        removeTag(editText)
        editText.addTextChangedListener(watcher)
        editText.tag = watcher
    }

    /**
     * 删除添加的Tag
     */
    private fun removeTag(editText: EditText) {
        (editText.tag as? TextWatcher)?.run {
            editText.removeTextChangedListener(this)
        }
    }

    /**
     * 多操作：移到前一个位置（要判断）
     */
    private fun smoothMoveToPre(position: Int) {
        // Walks back past hidden rows, e.g. from 3 with row 2 hidden and row 1 visible it recurses
        // to 2, then moves to 1 and focuses nowEdt; if the walk reaches a hidden row 0 there is no
        // move.
        val prePosition = if (position > 0) position - 1 else 0
        if (prePosition != 0 && hideEditText(data[prePosition])) {
            smoothMoveToPre(prePosition)
        } else if (position != 0 && !hideEditText(data[prePosition])) {
            smoothMoveToPosition(prePosition, false)
        } else if (position == 0 && !hideEditText(data[position])) {
            smoothMoveToPosition(position, false)
        }
    }

    /**
     * 多操作：移到下一个位置（要判断）
     * @param position 当前位置
     */
    private fun smoothMoveToNext(position: Int) {
        // Walks forward past hidden rows, e.g. with 5 rows, going from 1 with row 2 hidden and row
        // 3 at parameter 0, it recurses to 2 and focuses row 3's preEdt; a parameter 1 target gets
        // nowEdt, and on the last row its preEdt is focused again when parameter is not 1.
        val nextPosition = if (position < data.size - 1) position + 1 else data.size - 1
        if (nextPosition != data.size - 1 && hideEditText(data[nextPosition])) {
            smoothMoveToNext(nextPosition)
        } else if (position != data.size - 1 && !hideEditText(data[nextPosition]) && data[nextPosition].parameter == 1) {
            smoothMoveToPosition(nextPosition, false)
        } else if (position != data.size - 1 && !(hideEditText(data[nextPosition])) && data[nextPosition].parameter != 1) {
            smoothMoveToPosition(nextPosition, true)
        } else if (position == data.size - 1 && !hideEditText(data[position]) && data[nextPosition].parameter != 1) {
            smoothMoveToPosition(position, true)
        }
    }

    /**
     * Must match the visibility rule used by convert, because the move methods use it to skip rows
     * without inputs.
     */
    private fun hideEditText(item: MeterRecorderInfo): Boolean = item.deliveryStatus == 2 || item.prePayment == 0

    /**
     * 检测当前输入的值是否合法
     * 1）本次读数不能小于上次读数
     */
    private fun test(preEditText: EditText, currEditText: EditText, position: Int): Boolean {
        // Warns only when both texts parse and current < previous, e.g. 118 against 120.5; empty
        // or unparseable text always passes and clears the warning, and callers here ignore the
        // result.
        val lastNum = preEditText.text.toString().toFloatOrNull() ?: null
        val nowNum = currEditText.text.toString().toFloatOrNull() ?: null
        if (nowNum != null && lastNum != null && nowNum < lastNum) {
            toast("本次读数不能小于上次读数")
            currEditText.background = shapeWarnDrawable
            if (position !in warnList) warnList.add(position)
            return false
        } else {
            warnList.remove(position)
            currEditText.background = ResourceUtil.getSelectedDrawable(shapeThemeDrawable, shapeNormalDrawable, android.R.attr.state_focused)
        }
        return true
    }

    /**
     * 抓取仪表当天最新读数
     */
    private fun readLogs(editText: EditText, position: Int) {
        // Queries the whole current day, using the "00:00:00" and "23:59:59" suffixes on the
        // formatted date; mContext must be a LifecycleProvider or the cast throws.
        val item = data[position]
        val nowTime = Date().format()
        Net.rxRetrofit
                .create(MeterRecorderService::class.java)
                .readLogs(item.type, item.meterId, "$nowTime 00:00:00", "$nowTime 23:59:59")
                .enqueue(mContext as LifecycleProvider<*>) {
                    when {
                        // Writes only the first returned entry, which also triggers any watcher
                        // attached to the field and updates the item.
                        it.data.isEmpty() -> showError("未拉取到仪表读数")
                        else -> editText.setText(it.data[0].readScale.formatAllNum())
                    }
                }
    }

    /**
     * Public way for the host screen to close the helper's keyboard.
     */
    fun hideKeyboard() {
        KeyboardDeviceHelper.hideKeyboard()
    }

    /**
     * 平滑移动到指定位置，并请求焦点
     * @param isNext 是否聚焦到preEdt
     */
    private fun smoothMoveToPosition(position: Int, isNext: Boolean) {
        // Visible range comes from the first and last attached children; a target inside it is
        // scrolled to the top by its child's offset, e.g. first visible 10 and target 12 uses
        // child index 2.
        val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        when {
            position < firstItem -> recyclerView.smoothScrollToPosition(position)
            position <= lastItem -> recyclerView.run {
                val top = position - firstItem
                if (top in 0 until childCount) {
                    smoothScrollBy(0, getChildAt(top).top)
                }
            }
            else -> recyclerView.smoothScrollToPosition(position)
        }
        // Focus is requested after a delay, because the target holder may not exist until the
        // scroll lays it out.
        editFocus(position, isNext)
    }

    /**
     * The optional position also scrolls the list, and gaining focus fires the focus listener,
     * which opens the keyboard through initKeyboard.
     */
    private fun editFocus(editText: EditText, position: Int? = null) {
        position?.apply { recyclerView.smoothScrollToPosition(this) }
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    /**
     * After 100 ms focuses preEdt when isNext is true and nowEdt otherwise, first reattaching
     * listeners for that position; if the holder is still not laid out, nothing happens.
     */
    private fun editFocus(position: Int, isNext: Boolean) {
        Handler().postDelayed({
            if (recyclerView.findViewHolderForLayoutPosition(position) != null) {
                val preEditText = getViewByPosition(position, R.id.preEdt) as EditText
                val nowEditText = getViewByPosition(position, R.id.nowEdt) as EditText
                val curEditText = if (isNext) preEditText else nowEditText
                setOnTouch(preEditText, nowEditText, position)
                curEditText.isFocusable = true
                curEditText.isFocusableInTouchMode = true
                curEditText.requestFocus()
            }
        }, 100)
    }

    /**
     * 标记失去焦点时跳过读数检测
     */
    fun changeWithoutCheck() {
        // Lasts until the next convert call resets the flag.
        mAutoNext = true
    }

    /**
     * 清除掉预警的样式
     */
    fun clearWarnState() {
        // Empties the positions only; warning backgrounds already drawn stay until the row is
        // rebound or test runs on it again.
        warnList.clear()
    }

}
