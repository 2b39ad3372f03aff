/*
 * Renders bill preview rows showing a period title, amount, rent range, deadline and sub-payments.
 * Users can select a run of editable bills from the top, merge a bill into its neighbour or undo
 * that, and change a bill's rent end with a date picker. Row taps and merge-link taps call
 * onValueChanged, which builds ScattCon entries and passes them, with the selected count, to the
 * listener set through setOnValueChnage. A picked date goes to the onRefresh constructor callback
 * and persistently clears isFirstEditBill. That flag then lets the merge link show and adds the
 * first bill to the ScattCon list.
 */
package com.brarato.modules.contract_tenant.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.pref
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.setTintDrawable
import com.brarato.ext.toDate
import com.brarato.modules.contract_tenant.bean.BillViewBean
import com.brarato.modules.contract_tenant.bean.ScattCon
import org.jetbrains.anko.dip
import java.util.Calendar

/**
 * 账单预览适配器
 *
 */
class ViewBillElementAdapter(
        private var beans: MutableList<BillViewBean>,
        val isRenew: Boolean,
        val isMonthPay: Boolean,
        val onRefresh: (ScattCon) -> Unit
) :
        BaseQuickAdapter<BillViewBean, BaseViewHolder>(R.layout.item_bill_view, beans) {

    /**
     * Stored through pref with a default of true and set false only in the date picker callback;
     * while true the merge link stays hidden and onValueChanged leaves out the first bill.
     */
    private var isFirstEditBill by pref(true)

    /**
     * Read once when the adapter is built; together with isEditable and !isRenew it controls both
     * the check icon and row selection.
     */
    private val hasPermission = UserManager.getInstance().hasPermission("FMBILL_P")

    /**
     * Receives the number of selected bills and the ScattCon list; while null, changes are not
     * reported.
     */
    private var onValueChange: ((selectedCount: Int, scattConList: ArrayList<ScattCon>) -> Unit)? = null

    private var mergeOperation: ((type: Int, mergeStatus: Int) -> Unit)? = null

    fun setOnValueChnage(onValueChange: (selectedCount: Int, scattConList: ArrayList<ScattCon>) -> Unit) {
        this.onValueChange = onValueChange
    }

    /**
     * * 合并操作
     * * @param type 账单类型 1, 下期 2. 上期
     * * @param mergeStatus 1 合并 2 取消合并
     */
    fun setOnMergeOperation(mergeOperation: (type: Int, mergeStatus: Int) -> Unit) {
        this.mergeOperation = mergeOperation
    }


    /**
     * Rebinds every view and listener of a recycled row; a row whose payment is null returns
     * before any view is touched.
     */
    override fun convert(helper: BaseViewHolder, item: BillViewBean) {
        val payment = item.payment ?: return
        helper.apply {

            //查找第几期账单
            val indexOf = beans.indexOf(item)
            //账单标题
            val title = if (item.hasDeposit) {
                // With a deposit, index 0 shows the payment's own title and later rows use their
                // index, so index 2 reads "2期"; without one the number is index + 1, so index 0
                // reads "1期".
                if (indexOf == 0) payment.title else "${indexOf}期"
            } else {
                val billIndex = indexOf + 1
                "${billIndex}期"
            }

            setText(com.brarato.jinxiu.R.id.txt_title, title)

            setText(R.id.txt_amount, NumberUtils.formatNum(payment.amount))

            //租期开始 押金不设置
            setGone(R.id.re_start_container, payment.title != "押金")
            //租期结束 押金不设置
            setGone(R.id.re_end_container, payment.title != "押金")

            setText(R.id.txt_rent_start, payment.rentStart)

            setText(R.id.txt_rent_end, payment.rentEnd)

            val dealLineText =
                    when {
                        (item.isMerged == true) -> {
                            // A merged row of scattType 1 shows its rentStart, any other merged
                            // row shows item1's deadLine, and rows with isMerged false or null
                            // show the payment's own deadLine.
                            if (item.scattType == 1)
                            /** 合并源头 */
                                payment.rentStart else item.item1?.deadLine
                        }
                        /** 原始账单 */
                        else -> payment.deadLine
                    }

            setText(R.id.txt_dead_line, dealLineText)

            val containerLayout = getView<LinearLayout>(R.id.ll_payments_container)

            // The holder is reused, so old sub-payment rows are removed first; otherwise they
            // would pile up on each bind.
            containerLayout.removeAllViews()
            payment.payments?.apply {
                forEach { sub ->
                    val itemView = addPaymentItem(containerLayout, sub.typeName, sub.amount)
                    containerLayout.addView(itemView, margin(mContext))
                }
            }

            val txtRentEnd = getView<TextView>(R.id.txt_rent_end)

            // The end date is editable only in month-pay mode, for a row of scattType 1 whose
            // isMerged is false or null.
            setEditAble(txtRentEnd, isMonthPay && (item.isMerged == null || item.isMerged == false) && item.scattType == 1)

            txtRentEnd.setOnClickListener {
                //            找到最后一个账单
                val lastPayment = beans.last().payment
                // Opens the picker as scattType 1 with merge type 0, starting at the row's rentEnd
                // and bounded by its rentStart and the last bill's rentEnd; setEditAble disables
                // the view, so this cannot fire when editing is off.
                showDatePicker(payment.rentStart, payment.rentEnd, payment.rentStart, lastPayment?.rentEnd, 1, 0)
            }

            //判断显示合并到下期还是上期
            val displayMergeNext =
                    if ((item.scattType == 2 && item.hasDeposit && beans.size == 3) || (!item.hasDeposit && beans.size == 2))
                        (beans[if (item.hasDeposit) 1 else 0].isMerged == true || beans.last().isMerged == true).not()
                    else
                        false
            //判断显示合并到源头还是取消合并
            val displayMergeStart = item.scattType == 1 && ((item.hasDeposit && beans.size == 2) || (!item.hasDeposit && beans.size == 1))
            //如果已修改过就不设置时间 选择的框
            val check = displayMergeStart && beans[if (item.hasDeposit) 1 else 0].isMerged == false
            // The link shows only after the first date edit, when isMerged is set and neither
            // displayMergeNext nor check holds; e.g. with a deposit, three beans, a scattType 2
            // row, and beans[1] and the last bean both unmerged, displayMergeNext is true and the
            // link hides.
            setGone(R.id.txt_merge_status, !isFirstEditBill && item.isMerged != null && !displayMergeNext && !check)

            //合并状态文字
            val mergeStatusText =
                    when {
                        // Unmerged type 1 offers merging into the next bill, unmerged type 2 into
                        // the previous one, and any merged row with a type offers cancelling; a
                        // null isMerged or scattType gives empty text.
                        item.isMerged == false && item.scattType == 1 -> "合并到下期"
                        item.isMerged == false && item.scattType == 2 -> "合并到上期"
                        item.isMerged == true && item.scattType != null -> "取消合并"
                        else -> ""
                    }

            setText(R.id.txt_merge_status, mergeStatusText)
                    .setTextColor(R.id.txt_merge_status, ThemeCache.primary)


            // Sends (scattType, status) where status 1 merges and 2 cancels, e.g. a merged
            // scattType 2 row sends (2, 2); onValueChanged then runs on the beans as they stand.
            getView<TextView>(R.id.txt_merge_status).setOnClickListener {
                when {
                    //合并到下期
                    item.isMerged == false && item.scattType == 1 -> mergeOperation?.invoke(1, 1)
                    //取消合并
                    item.isMerged == true && item.scattType == 1 -> mergeOperation?.invoke(1, 2)
                    //合并到上期
                    item.isMerged == false && item.scattType == 2 -> mergeOperation?.invoke(2, 1)
                    //取消合并
                    item.isMerged == true && item.scattType == 2 -> mergeOperation?.invoke(2, 2)
                }
                onValueChanged()
            }

            val selectImg = getView<ImageView>(R.id.img_check)
            // The same three conditions also make the row tap at 168 a no-op.
            selectImg.visibility = if (item.isEditable && hasPermission && !isRenew) View.VISIBLE else View.GONE
            selectImg.setImageDrawable(if (!item.isSelected) ContextCompat.getDrawable(mContext, R.drawable.ic_multi_elect_n) else mContext.getDrawable(R.drawable.ic_multi_elect_pre)?.setTintDrawable())

            getView<LinearLayout>(R.id.ll_item_container).setOnClickListener {
                if (!item.isEditable || !hasPermission || isRenew) return@setOnClickListener
                val currentIndex = beans.indexOf(item)

                // Selection stays a run from the top: rows before the tapped one become selected,
                // later ones cleared, and the tapped one toggles. With four rows, tapping an
                // unselected index 2 selects 0 to 2 and clears 3; tapping it again leaves 0 and 1.
                beans.forEachIndexed { index, bean ->
                    if (currentIndex == 0 && index == 0) {
                        bean.isSelected = !item.isSelected
                    } else if (index == currentIndex) {
                        bean.isSelected = !item.isSelected
                    } else {
                        //* 选择改变的账单之前账单都改变成选中状态，后面账单都改变成未选中状态
                        bean.isSelected = index < currentIndex
                    }
                }
                onValueChanged()
                // Every row is rebound so all check icons reflect the new selection.
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Assumes beans is not empty, since beans[0] decides whether index 0 is a deposit row to skip.
     */
    private fun onValueChanged() {
        val scattConList = arrayListOf<ScattCon>()

        val startIndex = if (beans[0].hasDeposit) 1 else 0
        //            取选择的第一个不用判断是否合并
        if (!isFirstEditBill)
            beans[startIndex].item1?.apply {
                // Merge flag is 1 if the first bill is merged, else 0, with type 1 and the amount
                // of the first sub-payment, or 0 when payments is null.
                scattConList.add(ScattCon(null, if (beans[startIndex].isMerged == true) 1 else 0, 1, rentStart, rentEnd, payments?.first()?.amount ?: 0f))
            }
        //          如果当前有订单，并且最后一个订单推荐是合并状态
        if (((startIndex == 1 && beans.size > 2) || (startIndex == 0 && beans.size > 1)) && beans.last().isMerged == true) {
            beans.last().item2?.let { scattConList.add(ScattCon(null, 1, 2, it.rentStart, it.rentEnd, it.payments?.first()?.amount ?: 0f)) }
        }

        onValueChange?.invoke(beans.filter { it.isSelected }.size, scattConList)
    }

    //    添加一行
    private fun addPaymentItem(containerLayout: LinearLayout, title: String?, value: Float): View {
        // Not attached here so the caller can add it with margin()'s layout params.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_bill_view_payment, containerLayout, false)

        itemView.findViewById<TextView>(com.brarato.jinxiu.R.id.txt_title).text = title

        itemView.findViewById<TextView>(R.id.txt_value).text = NumberUtils.formatNum(value)

        return itemView
    }

    private fun margin(context: Context): LinearLayout.LayoutParams {
        val margin = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A fresh full-width, wrap-height params object with a 4dp bottom margin.
        margin.setMargins(0, 0, 0, context.dip(4))
        return margin
    }

    private fun setEditAble(textView: TextView, editAble: Boolean) {
        val editDrawable = mContext.getDrawable(R.drawable.ic_edit)?.setTintDrawable()
        // Editable text gets the tinted edit icon on the left and the primary color; otherwise no
        // icon, the fontLight color, and the view is disabled and not clickable.
        textView.setCompoundDrawablesWithIntrinsicBounds(if (editAble) editDrawable else null, null, null, null)
        textView.setTextColor(if (editAble) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontLight))
        textView.compoundDrawablePadding = getDp(3)
        textView.isClickable = editAble
        textView.isEnabled = editAble
    }

    /**
     *
     * 日期选择器
     * @param rentStart 最小值时间
     * @param rentEnd 帐单结束时间
     * @param minDate 开始限制时间
     * @param maxDate 结束显示时间
     * @param scattType 账单类型 1下期,2上期
     * @param scattMergeType 合并操作
     */
    internal fun showDatePicker(
            rentStart: String?,
            rentEnd: String?,
            minDate: String?,
            maxDate: String?,
            scattType: Int,
            scattMergeType: Int
    ) {
        //日历默认时间
        val calendar = Calendar.getInstance()
        // Type 1 changes the end, so the picker opens at rentEnd; type 2 opens at rentStart.
        calendar.time = if (scattType == 1) rentEnd.toDate() else rentStart.toDate()
        val datePicker = DatePickerDialog.newInstance(
                { _, year, month, dayOfMonth ->
                    //设置当前选中的值
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    //返回的时间格式
                    val time = calendar.time.format()
                    // Type 1 keeps rentStart and uses the picked date as the end, type 2 keeps
                    // rentEnd and uses it as the start; a null kept bound becomes "" and the
                    // amount is null.
                    onRefresh(ScattCon(null, scattMergeType, scattType, (if (scattType == 1) rentStart else time) ?: "", (if (scattType == 1) time else rentEnd) ?: "", null))
                    isFirstEditBill = false
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Type 2 gets only a lower bound from minDate; type 1 is bounded below by rentStart and
        // above by maxDate when it is not null.
        if (scattType == 2) {
            val calendarTemp = Calendar.getInstance()
            calendarTemp.time = minDate.toDate()
            datePicker.minDate = calendarTemp
        } else {
            val minCalendar = Calendar.getInstance()
            minCalendar.time = rentStart.toDate()

            datePicker.minDate = minCalendar

            //          设置下期账单可修改最大天
            maxDate?.apply {
                val maxCalendar = Calendar.getInstance()
                maxCalendar.time = this.toDate()
                datePicker.maxDate = maxCalendar
            }

        }
        // mContext must be an Activity, or the cast throws; the dialog uses the framework
        // fragmentManager with tag "time".
        datePicker.apply {
            //            设置选中颜色
            accentColor = ThemeCache.primary
            //            设置选择颜色
            setOkColor(ThemeCache.primary)
            //            设置取消颜色
            setCancelColor(ThemeCache.primary)

        }.show((mContext as Activity).fragmentManager, "time")
    }
}
