/*
 * Runs the screen that ends a rental or settles its bill: it asks the presenter for the contract's
 * unbilled items, has CreateBillRentForm render them, and keeps a tenant-side list and an
 * owner-side list that a detail screen can replace. The totals, the subtitle and the handler lock
 * are worked out again whenever the presenter sends payments or a list comes back edited. On
 * confirmation it checks the form and the item dates, merges the form values over the fetched
 * response, turns partial deposit deductions into one generated breach item, uploads proof images
 * and calls stopRent. createFormBillRent must run first, because submission does nothing until it
 * stores the response.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.base.utils.JsonUtils
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.ext.onClick
import com.brarato.ext.toDate
import com.brarato.ext.startForResult
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.TextPickerElement
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.modules.billcenter.service.presenter.BillRentPresenter
import com.brarato.modules.billcenter.service.presenter.view.BillRentView
import com.brarato.modules.billcenter.ui.form.CreateBillRentForm
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.bean.RentInfoBean
import com.brarato.service.entity.response.DefPayment
import com.brarato.service.entity.response.RentResponse
import com.brarato.service.entity.response.RentResponse.PrListBean
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.CustomTextElement
import java.util.ArrayList
import kotlin.math.absoluteValue
import kotlinx.android.synthetic.main.bill_receivable.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor

/**
 * 退租, 退租结算账单
 */
class BillRentActivity : BaseMvpActivity<BillRentView, BillRentPresenter>(), BillRentView {

    companion object {
        private const val EXTRA_CONTRACT_ID = "contractId"
        private const val EXTRA_BILL_TYPE = "billType"
        private const val EXTRA_PAYMENT_TYPE = "paymentType"

        /**
         * The callback runs only when this screen finishes with RESULT_OK, so callers refresh only
         * after a successful submission.
         */
        fun actionStartForResult(
            context: FragmentActivity,
            contractId: Int, billType: Int, rentFromWhere: Int,
            method: () -> Unit
        ) {
            context.startForResult(
                context.intentFor<BillRentActivity>(
                    EXTRA_CONTRACT_ID to contractId,
                    EXTRA_BILL_TYPE to billType,
                    EXTRA_PAYMENT_TYPE to rentFromWhere
                )
            ) { resultCode, _ ->
                if (resultCode == Activity.RESULT_OK)
                    method.invoke()
            }
        }
    }

    override fun buildView(): Int = R.layout.bill_receivable

    override fun createPresenter(): BillRentPresenter = BillRentPresenter(this, this, this)

    private val mContractId by lazy { intent.getInt(EXTRA_CONTRACT_ID, 0) }
    /**
     * The default of 5 is the value that onCreate and genBreach treat as ending the rental; any
     * other value is handled as a settlement bill.
     */
    private val mBillType by lazy { intent.getInt(EXTRA_BILL_TYPE, 5) }

    /**
     * An incoming 1, or a missing extra, selects RENT_CHECK; any other value selects CHECK, which
     * changes the confirmation text and adds decorateFlag on submit.
     */
    private val mPaymentType by lazy {
        if (intent.getInt(EXTRA_PAYMENT_TYPE, 1) == 1)
            RentFromWhereEnum.RENT_CHECK
        else
            RentFromWhereEnum.CHECK
    }

    /**
     * 退租附加的向租客收取/退给租客账单的原始数据
     */
    private var mRentResponse: RentResponse? = null

    /** 退租账单中未出账部分原始的向租客的账单 */
    private val prListInBeans = arrayListOf<PrListBean>()

    /** 退租账单中未出账部分原始的向业主的账单 */
    private val prListOutBeans = arrayListOf<PrListBean>()

    /**
     * Lazy, so the form is built on first use rather than during construction, when recyclerView
     * cannot be reached yet.
     */
    private val mForm by lazy { Form(this, recyclerView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (mBillType == 5) "退租" else "退租结算单")
        initView()
        getData()
    }

    private fun initView() {
        btn_next.onClick {
            showDialogConfirm()
        }
    }

    private fun getData() {
        mPresenter.getUnrentDetail(mContractId, false)
    }

    /**
     * 获取退租日期
     */
    private fun getActEndDate(): String {
        // Gives the rentEnd date as yyyy-MM-dd, or an empty string when the element is absent or
        // has no value.
        return ((mForm.getElementByTag("rentEnd") as? DatePickerElement)?.value)?.format("yyyy-MM-dd") ?: ""
    }

    /**
     * 渲染表单
     *
     * @param response 退租数据
     * @param amountIn 退租结算账单中未出账部分应向租客收取的全部账单金额总和
     * @param amountOut 退租结算账单中未出账部分应向业主支付的全部账单总额总和
     */
    override fun createFormBillRent(response: RentResponse, amountIn: Double, amountOut: Double) {
        this.mRentResponse = response
        CreateBillRentForm.create(mForm, response, amountIn, amountOut, mPaymentType)
        // A new end date fetches the detail again with the refresh flag true, so the presenter
        // works out the items for that date.
        CreateBillRentForm.setOnInfoRefresh { endDate ->
            mPresenter.getUnrentDetail(mContractId, true, endDate)
        }
        CreateBillRentForm.setOnInfoModify { title, payType ->
            val prList = if (payType == 1) prListInBeans else prListOutBeans
            val actEndDate = getActEndDate()
            BillRentInfoActivity.actionStart(
                this, title,
                payType, actEndDate, prList
            ) {
                notifyData(it)
            }
        }
    }

    override fun refreshPayment(amountIn: Double, amountOut: Double) {
        (mForm.getElementByTag("IN_TOTAL") as? TextPickerElement)?.value = "+${NumberUtils.formatNum(amountIn)}"
        (mForm.getElementByTag("OUT_TOTAL") as? TextPickerElement)?.value = "-${NumberUtils.formatNum(amountOut)}"
        //计算应收款金额
        (mForm.getElementByTag("total_amount") as? CustomTextElement)?.apply {
            // The subtraction uses BigDecimal built from decimal strings to avoid binary rounding
            // residue: 0.3 minus 0.1 gives 0.2 here, whereas plain doubles give
            // 0.19999999999999998.
            val total = (amountIn.toString().toBigDecimal() - amountOut.toString().toBigDecimal()).toDouble()
            // A zero difference counts as paying the tenant.
            val receive = (amountIn - amountOut) > 0
            setSubTitle("(${if (receive) "向租客收取" else "向租客支付"} ¥${total.absoluteValue})")
            this.value = total.toString()
        }

        //根据金额变化刷新经办人锁定状态
        refreshEmployeeSwitch(amountIn, amountOut)
    }

    /** 设置退租账单未出账部分原始的应向租客收取的账单 */
    override fun setPreListIn(beans: ArrayList<PrListBean>) {
        // The list is replaced, not appended, so fetching again does not duplicate items.
        prListInBeans.clear()
        prListInBeans.addAll(beans)
    }

    /** 设置退租账单未出账部分原始的应向业主支付的账单 */
    override fun setPreListOut(beans: ArrayList<PrListBean>) {
        prListOutBeans.clear()
        prListOutBeans.addAll(beans)
    }

    /**
     * 退租提交
     */

    private fun showDialogConfirm() {
        val hint = if (mPaymentType == RentFromWhereEnum.RENT_CHECK)
            "是否退租? 退租后不可撤销"
        else
            "是否结账? 结账后不可撤销"
        // gotoRent runs only when the user picks the second button.
        TipDialog(this).show("", hint, "否", "是") { gotoRent() }
    }

    //判断每个账单的费用周期是否晚于实际退租日期
    private fun hasInvalidDate(items: List<PrListBean>): Boolean {
        val endDate = getActEndDate().toDate("yyyy-MM-dd")
        // True when isValidDate rejects the end date for at least one item; an empty list gives
        // false.
        return items.map {
            it.isValidDate(endDate)
        }.toList().contains(false)
    }

    /**
     * 格式化退租提交参数
     */
    private fun gotoRent() {
        // An invalid form stops the submission before any data is built.
        if (mForm.extIsNotValid())
            return
        // Owner items come first, then tenant items. The breach item is appended after both. Copies
        // are sent, so a failed submission leaves the entered amounts for the next try.
        val prList = ArrayList<PrListBean>().apply {
            addAll(prListOutBeans.map { it.clone() })
            addAll(prListInBeans.map { it.clone() })
        }

        if (hasInvalidDate(prList)) {
            showError("权责发生制科目的费用周期不得晚于实际退租日期")
            return
        }
        // Nothing is submitted while no response has been received.
        mRentResponse?.let { rent ->
            val values = mForm.getValues(false)

            // Response fields fill in only the keys the form did not produce, so form entries
            // override fetched values with the same name.
            val stringObjectMap = JsonUtils.objectToMap(rent)
            val map = stringObjectMap.filterNot { values.containsKey(it.key) }
            values.putAll(map)

            values["contractId"] = mContractId
            // These keys only hold display totals and are left out of the request.
            values.remove("total_amount")
            values.remove("IN_TOTAL")
            values.remove("OUT_TOTAL")

            if (mPaymentType == RentFromWhereEnum.CHECK)
                values["decorateFlag"] = rent.decorateFlag

            var breachAmount = 0.0

            val defPayment = arrayListOf<DefPayment>()
            prList.forEach {
                // The timestamps are cleared only on the copies, so the kept lists still carry
                // them.
                it.createTime = null
                it.finishTime = null
                it.updateTime = null

                //部分押金抵扣, 需要获取抵扣的押金差价, 视为业主违约金
                if (it.payType == 3) {
                    // For payType 3 the amount goes back to preAmount and any positive shortfall
                    // is recorded: preAmount 1000 with amount 800 gives diff 200, sets amount to
                    // 1000 and adds a 200 DefPayment under that item's typeId.
                    val diff = it.preAmount - it.amount
                    it.amount = it.preAmount

                    if (diff > 0) {
                        breachAmount += diff
                        defPayment.add(DefPayment(diff, it.typeId))
                    }
                }
            }

            //业主违约金抵扣租客押金
            if (breachAmount > 0) {
                // One breach item carries the sum of all shortfalls. After that, the first item
                // whose defPaymentCon is set is removed from the list, if there is one.
                prList.add(genBreach(breachAmount, defPayment))

                prList.indexOfFirst { it.defPaymentCon != null }
                    .let {
                        if (it >= 0)
                            prList.removeAt(it)
                    }
            }

            // The list goes into the values under prList.
            values["prList"] = prList

            submit(values, rent.billType)
        }
    }

    //违约金
    private fun getBreachId() =
        UserManager.getInstance().preference?.billList?.firstOrNull {
            // Picks the first bill type whose signId is 75; with no preference, no bill list or no
            // match the id is 0.
            it.signId == 75
        }?.id ?: 0

    //生成业主违约金
    private fun genBreach(sumAmount: Double, defPayment: List<DefPayment>) = PrListBean().apply {
        typeId = getBreachId()
        // hasPay is 2 when the bill type is 5 and 1 otherwise.
        hasPay = if (mBillType == 5) 2 else 1
        amount = sumAmount
        defPaymentList = defPayment
        remark = "少退押金,自动生成违约金"
        subTypeId = 1
    }

    private fun submit(values: MutableMap<String, Any>, billType: Int) {
        // The upload is awaited inside the same coroutine, so stopRent is called only after
        // uploadFormImage has returned.
        launch {
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            mPresenter.stopRent(values, mPaymentType, billType)
        }
    }

    /**
     * 即时更新列表
     */
    private fun notifyData(bean: RentInfoBean) {
        val inTotal = mForm.getElementByTag("IN_TOTAL") as? TextPickerElement
        val outTotal = mForm.getElementByTag("OUT_TOTAL") as? TextPickerElement
        val resultTotal = mForm.getElementByTag("total_amount") as? CustomTextElement

        // If any total element cannot be found, the whole detail is fetched again instead of
        // patching the view.
        if (inTotal == null || outTotal == null || resultTotal == null) {
            getData()
            return
        }
        val prListBeans = bean.prListBeans
        if (prListBeans != null) {
            var inTmpAmount = "0.0".toBigDecimal()
            var outTmpAmount = "0.0".toBigDecimal()
            // hasPay 1 replaces the tenant list and 2 replaces the owner list; with any other
            // value neither list changes, but the net total is still worked out again.
            when (bean.hasPay) {
                1 -> {
                    prListInBeans.clear()
                    prListBeans.forEach {
                        prListInBeans.add(it)
                        inTmpAmount += it.amount.toString().toBigDecimal()
                    }
                    inTotal.value = "+${NumberUtils.formatNum(inTmpAmount.toDouble())}"
                }
                2 -> {
                    prListOutBeans.clear()
                    prListBeans.forEach {
                        prListOutBeans.add(it)
                        outTmpAmount += it.amount.toString().toBigDecimal()
                    }
                    outTotal.value = "-${NumberUtils.formatNum(outTmpAmount.toDouble())}"
                }
            }

            // Each side's total is read back from its displayed text by dropping the leading sign
            // written above, so the side that was not edited keeps its shown amount.
            val inBeans = inTotal.value?.substring(1) ?: "0"
            val inMoney = NumberUtils.parse(inBeans).toDouble()
            val outBeans = outTotal.value?.substring(1) ?: "0"
            val outMoney = NumberUtils.parse(outBeans).toDouble()

            // The subtitle addresses the tenant when the response's billType is 1 and the owner
            // otherwise.
            val role = if (mRentResponse?.billType == 1) "向租客" else "向业主"
            val total = (inMoney.toString().toBigDecimal() - outMoney.toString().toBigDecimal()).toDouble()
            val trans = if ((inMoney - outMoney) > 0) "收取" else "支付"
            resultTotal.setSubTitle("($role" + "${trans}" + " ¥${total.absoluteValue})").value = total.toString()

            //根据金额变化刷新经办人锁定状态
            refreshEmployeeSwitch(inMoney, outMoney)
        }
    }

    private fun refreshEmployeeSwitch(amountIn: Double, amountOut: Double) {
        (mForm.getElementByTag("applyUserId") as? EmployeeElement)
            ?.apply {
                // A positive net amount checks the income lock flag and anything else checks the
                // outcome lock flag. The element is disabled only when that flag equals 1, so a
                // missing preference leaves it enabled.
                val disable = if ((amountIn - amountOut) > 0) {
                    UserManager.getInstance()
                        .preference
                        ?.comm?.incomePerLock == 1
                } else {
                    UserManager.getInstance()
                        .preference
                        ?.comm?.outcomePerLock == 1
                }
                disable(disable)?.reload()
            }
    }
}
