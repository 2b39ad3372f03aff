/*
 * Loads payment info for the paymentId in the intent through the inherited presenter, builds the
 * receivable form from the response, and on submit turns the form values into a request map. Each
 * "_dispose" value becomes an entry of prList, and the raw "_dispose" keys are then dropped. If a
 * visible ReceiveElement chose operType 3, a date picker opens first and its date is stored as
 * deadLine; otherwise the map goes straight to submitReceivable. The three submit overloads run in
 * that order: collect the values, decide on the picker, send.
 */
package com.brarato.modules.billcenter.ui.activity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import com.brarato.modules.billcenter.ui.form.CreateBillReceivablesForm
import com.brarato.ui.form.ReceiveElement
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class BillReceivablesActivity : BaseBillSettlementActivity() {

    /**
     * Falls back to -1 when the intent has no paymentId, and that value is then used both for
     * loading and in the submit map.
     */
    private val paymentId: Int by lazy {
        intent.getInt("paymentId", -1)
    }

    override fun showTitleName(hasPay: Int) {
        // Only hasPay 1 picks the collect title; every other value, including 0 or -1, picks the
        // pay title.
        val title = if (hasPay == 1) {
            getString(R.string.title_receivable_collect)
        } else {
            getString(R.string.title_receivable_pay)
        }
        setToolbar(title)
    }

    override fun getPaymentInfo() {
        mPresenter.getPaymentInfo(paymentId)
    }

    override fun createFormReceivable(response: PaymentInfoResponse) {
        CreateBillReceivablesForm.create(mForm, response)
    }

    override fun createFormRefund(response: PaymentRefundResponse) {

    }

    override fun submit() {
        if (mForm.extIsNotValid()) return
        val submit = mForm.getValues(true)
        // 把id传入
        submit["paymentId"] = paymentId
        // 创建处置方式列表
        val prList = ArrayList<ReceiveElement.Item>()
        var needSelectReminderDate = false
        // 遍历出参数
        for (p in submit.keys) {
            // Only keys ending in _dispose are read here, and each must hold a ReceiveElement.Item
            // or the cast throws ClassCastException.
            if (p.endsWith("_dispose")) {
                val itemElement = submit[p] as ReceiveElement.Item
                prList.add(itemElement)
                // 判断是否需要选择提醒日期
                val element = mForm.getElementByTag(p)
                // A hidden element still adds its item to prList but never triggers the date
                // picker.
                if (element is ReceiveElement && !element.isHidden && itemElement.operType == 3) {
                    needSelectReminderDate = true
                }
            }
        }
        // 赋予创建的对象
        submit["prList"] = prList
        // 移除无用参数
        val iterator = submit.entries.iterator()
        // Keys are removed through the iterator because removing them from the map while looping
        // over it directly would throw ConcurrentModificationException; prList is already stored,
        // so it survives.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key.endsWith("_dispose")) {
                iterator.remove()
            }
        }
        submit(needSelectReminderDate, submit)
    }

    /**
     * 提交之前先选择提醒下次提醒日期
     */
    private fun submit(needSelectReminderDate: Boolean, submit: HashMap<String, Any?>) {
        if (needSelectReminderDate) {
            showNoticeTimePicker(submit)
        } else {
            submit(submit)
        }
    }

    /**
     * 显示提醒时间选择器
     */
    private fun showNoticeTimePicker(submit: HashMap<String, Any?>) {
        val calendar = Calendar.getInstance().apply {
            time = Date()
        }
        // The picker opens on today and minDate is also today, so the deadline can never be
        // earlier than the current day; the listener's month goes straight back into
        // Calendar.MONTH, so both sides use the same zero-based months.
        val dialog = DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = monthOfYear
                    calendar[Calendar.DATE] = dayOfMonth
                    val format = calendar.time.format()
                    submit["deadLine"] = format
                    // Sending happens only inside this date callback, so closing the picker
                    // without choosing a date sends nothing.
                    submit(submit)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DATE]
        ).apply {
            setTitle("选择下期提醒日期")
            minDate = Calendar.getInstance().apply {
                time = Date()
            }
            accentColor = ThemeCache.primary
            setOkColor(ThemeCache.primary)
            setCancelColor(ThemeCache.primary)
        }
        dialog.show(fragmentManager, "time")
    }

    private fun submit(submit: HashMap<String, Any?>) {
        // The inherited presenter is cast to reach submitReceivable, and the cast throws if it is
        // of another type.
        val presenter = mPresenter as BillSettlementPresenter
        presenter.submitReceivable(submit)
    }

}
