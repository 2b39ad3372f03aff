/*
 * Edits one rent row of a bill, or adds a new one, and hands it back to the screen that opened it.
 * The caller passes the row as a JSON string plus flags through Intent extras, which are read
 * lazily. CreateBillRentModifyForm fills the form. Saving writes the form values into the row and
 * returns it as JSON under "preListData". Deleting returns a row that carries only isDel and
 * position. actionStart's callback receives that JSON only when the result is RESULT_OK.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.setTintColor
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.billcenter.ui.form.CreateBillRentModifyForm
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.RentResponse
import com.brarato.ui.form.InputElement
import kotlinx.android.synthetic.main.activity_rent_info.*

class BillRentAddModifyActivity : BaseActivity() {
    // If the hasPay extra is missing, it defaults to 1 and is copied unchanged into the saved row.
    private val mHasPay by lazy { intent.getIntExtra(EXTRA_HASPAY, 1) }
    private val mIsAdd by lazy { intent.getBooleanExtra(EXTRA_ISADD, false) }
    private val mPosition by lazy { intent.getIntExtra(EXTRA_MODIFY_POSITION, 0) }
    // When no row JSON is passed, Gson returns null for a null string, so the screen works as if
    // adding a row.
    private val mPrListBean by lazy { Gson().fromJson(intent.getString(EXTRA_PRLIST_BEAN), RentResponse.PrListBean::class.java) }
    private val rentEnd by lazy { intent.getStringExtra(EXTRA_RENT_END) }

    // Built on first use in initElements, which runs after super.onCreate in onCreate.
    private val mForm by lazy { Form(this, recyclerView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(toolbarTitle())
        initButtons()
        initElements()
    }

    // The read-only title is checked first, so a row that cannot be changed gets that title even
    // in add mode.
    private fun toolbarTitle(): String {
        return when {
            !canModify() -> "详情"
            mIsAdd -> "添加收款项"
            else -> "修改"
        }
    }

    private fun initButtons() {
        // The button bar is hidden only when the row can be neither modified nor deleted.
        btnLayout.setVisible(canModify() || canDelete())
        cancelBtn.text = if (mIsAdd) "取消" else "删除"
        saveBtn.setVisible(canModify())
        cancelBtn.setVisible(canDelete())

        // Only the cancel button is left: give it the primary look
        if (!saveBtn.isVisible && cancelBtn.isVisible) {
            cancelBtn.setTintColor()
            cancelBtn.setTxtColor(R.color.white)
        }
        saveBtn.onClick {
            onSave()
        }
        cancelBtn.onClick {
            onCancel()
        }
    }

    // With no row, everything is editable. Otherwise either full modification or amount-only
    // modification enables saving.
    private fun canModify(): Boolean {
        val event = mPrListBean ?: return true
        return event.canModify() || event.canAmountModify()
    }

    private fun canDelete(): Boolean {
        val event = mPrListBean ?: return true
        return event.canDelete()
    }

    private fun initElements() {
        CreateBillRentModifyForm.create(mForm, mPrListBean, mIsAdd, rentEnd)
    }

    private fun onSave() {
        // Stops when the form's own validation fails, before any value is read.
        if (mForm.extIsNotValid()) {
            return
        }

        val typeElement = mForm.getElementByTag("elementTagType") as? PickerElement<*>
        val moneyElement = mForm.getElementByTag("moneyElement") as? InputElement<*>
        val startTimeElement = mForm.getElementByTag("startTimeElement") as? DatePickerElement
        val endTimeElement = mForm.getElementByTag("endTimeElement") as? DatePickerElement
        val docElement = mForm.getElementByTag("docElement") as? TextAreaElement

        val remark = docElement?.value
        val type = typeElement!!.value!! as IdentifiableModel
        val money = moneyElement?.value as Float?
        val startTime = startTimeElement?.value
        val endTime = endTimeElement?.value
        val isShareFlag = isShareFlag(type.ID)

        // `after` is strict, so equal start and end dates pass. For example, 2-01 to 2-01 is
        // accepted, while 2-05 to 2-01 is rejected.
        if (startTime != null && endTime != null && startTime.after(endTime)) {
            showError("结束时间需大于开始时间")
            return
        }

        val prListBean = mPrListBean
        // For rows with payType 3, the amount may not exceed preAmount, and an empty amount counts
        // as 0. With preAmount 500, an amount of 600 shows the error, and 500 saves.
        if (prListBean != null && prListBean.payType == 3) {
            if ((money ?: 0f) > prListBean.preAmount) {
                showError("金额不得多于${prListBean.preAmount}元")
                return
            }
        }

        (mPrListBean ?: RentResponse.PrListBean()).apply bean@{
            typeId = type.ID
            typeName = type.description
            rentStart = startTime?.format("yyyy-MM-dd")
            rentEnd = endTime?.format("yyyy-MM-dd")
            // An empty amount is saved as 0.0.
            amount = money?.toDouble() ?: 0.0
            shareFlag = if (isShareFlag) 1 else 0
            position = mPosition
            isDel = false
            isAdd = mIsAdd
            hasPay = mHasPay
            this.remark = remark

            showMsg("保存成功")

            setResult(Activity.RESULT_OK, Intent().apply {
                // this@bean is the edited row, not the Intent, so the whole row goes back as
                // "preListData".
                putExtra("preListData", Gson().toJson(this@bean))
            })
            finish()
        }
    }

    // Compares the type ID with the shareFeeType list in the user preferences. A missing
    // preference or list gives false.
    private fun isShareFlag(type: Int): Boolean {
        val shareFeeType = UserManager.getInstance().preference?.comm?.shareFeeType
        return shareFeeType != null && shareFeeType.contains(type)
    }

    // In add mode nothing has been stored yet, so cancelling just closes the screen. In edit mode
    // only the position and the delete flag are returned, and the caller locates the row by
    // position.
    private fun onCancel() {
        if (!mIsAdd) {
            val data = RentResponse.PrListBean().apply {
                isDel = true
                position = mPosition
            }
            showMsg("删除成功")
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("preListData", Gson().toJson(data))
            })
        }
        finish()
    }

    override fun buildView(): Int = R.layout.activity_rent_info

    companion object {
        private const val EXTRA_ISADD = "isAdd"
        private const val EXTRA_MODIFY_POSITION = "modify_position"
        private const val EXTRA_RENT_END = "rentEnd"
        private const val EXTRA_PRLIST_BEAN = "prList_bean"
        private const val EXTRA_HASPAY = "hasPay"

        /**
         * The literal keys must stay equal to the EXTRA_ constants above, or the lazy reads fall
         * back to their defaults. The callback is skipped on cancel, on missing data, or when
         * "preListData" is absent.
         */
        fun actionStart(context: FragmentActivity, hasPay: Int,
                        isAdd: Boolean,
                        rentEnd: String,
                        position: Int? = 0, preListString: String?,
                        method: (String) -> Unit) {
            context.startForResult<BillRentAddModifyActivity>(
                    "isAdd" to isAdd,
                    "modify_position" to position,
                    "rentEnd" to rentEnd,
                    "prList_bean" to preListString,
                    "hasPay" to hasPay
            ) { resultCode, data ->
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return@startForResult
                }
                val preListString = data.getStringExtra("preListData") ?: return@startForResult
                method(preListString)
            }
        }
    }
}
