/*
 * Lets the user edit a contract's signing details (signer, signing time and contract type) and
 * hands the edited contract back to the caller. The ContractInfo arrives as the "ContractInfo"
 * intent extra and is shared by the form's change callbacks, which write into it as fields change,
 * and by onSave, which copies the date and type again before returning it under the same key.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.create
import com.brarato.ext.format
import com.brarato.ext.put
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.ui.form.DividerElement

class SignInfoActivity : BaseActivity() {
    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }
    /**
     * Read lazily on first use; the cast throws if the extra is absent or of another type.
     */
    private val info: ContractInfo by lazy { intent.getSerializableExtra("ContractInfo") as ContractInfo }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("签约信息")
        createForm()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            onSave()
        }
    }

    // A renewal is a type-5 contract that has a parent contract
    private fun isRenew(): Boolean = info.tagId == 5 && info.parentId > 0

    private fun createForm() = form.create {
        add(DividerElement.gap())
        put(EmployeeElement()) {
            // Matches by id, so an unknown signer id leaves the field empty.
            val employee = employees.firstOrNull { e -> e.employeeId == info.sginUserId }
            setTitle("签约人")
            setValue(employee)
            valueChange {
                // A cleared selection stores 0.
                info.sginUserId = it.value?.employeeId ?: 0
            }
        }
        put(DatePickerElement.createInstance("date")) {
            setTitle("签约时间")
            setValue(info.actSginTime.toDate())
            valueChange {
                info.actSginTime = it.value!!.format()
            }
        }
        put(PickerElement.createInstance<Int>("type")) {
            setTitle("合同类型")
            // A renewal always shows 5; for example tagId 5 with parentId 12 shows the renewal
            // option locked.
            setValue(if (isRenew()) 5 else info.tagId)
            valueChange {
                // With no selection the type falls back to 1.
                info.tagId = it.value ?: 1
            }
            disable(isRenew())
            setDecoration(false)
            setOptions(listOf(1, 5, 10, 15))
            setOptionToString {
                when (it) {
                    1 -> "一般合同"
                    5 -> "续租合同"
                    10 -> "转租合同"
                    15 -> "补充合同"
                    else -> ""
                }
            }
        }
    }


    fun onSave() {
        val values = form.getValues(false)
        // Keys match the names given to createInstance; the signer is not read here and reaches
        // info only through its change callback.
        val date = values["date"] as String
        val type = values["type"] as Int
        info.actSginTime = date
        info.tagId = type

        val intent = Intent()
        intent.putExtra("ContractInfo", info)
        // The caller receives the edited object under the same key it passed in.
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }

    override fun buildView(): Int = R.layout.activity_simple_form
}
