/*
 * Edits a single emergency contact passed in the "emergency" extra and returns it, or signals its
 * deletion, to the caller. The relation choices are fetched from ContractApi first. Only once they
 * arrive is the form built: a relation picker, a required name field and a phone field. Their
 * value changes are written straight into the shared emergency object. Saving validates the form
 * and returns that object under "emergency" with RESULT_OK, while deleting returns RESULT_OK with
 * no data.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.Emergency
import com.brarato.service.entity.bean.BaseBean
import com.brarato.ui.form.DividerElement

import kotlinx.android.synthetic.main.activity_simple_form.*

class EmergencyEditActivity : BaseActivity() {
    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }

    private val form: Form by lazy {
        Form(this, this.recyclerView)
    }

    private val emergency: Emergency by lazy {
        // Falls back to a new default contact when the extra is missing or is not an Emergency.
        intent.getSerializableExtra("emergency") as? Emergency ?: Emergency("", "", "亲属", 25)
    }

    // Filled by getRelations and read by create, so create has to run after the fetch has filled
    // it.
    private val relations = mutableListOf<BaseBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("紧急联系人")

        saveBtn.onClick { onSave() }

        getRelations()
    }

    private fun getRelations() {
        loading {
            val api = Net.jsonRetrofit.create(ContractApi::class.java)
            val result = api.getRelations()
            val contactrelationship = result.contactrelationship
            // Each map key is a numeric id string. For example, key "3" with name "X" becomes
            // BaseBean(3, "X"). A non-numeric key makes toInt throw.
            for (key in contactrelationship.keys) {
                relations += BaseBean(key.toInt(), contactrelationship[key]!!)
            }
            // The form is built inside the loading block, after the relations list has been
            // filled.
            create()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_delete, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        TipDialog(this).show("确定删除紧急联系人？") {
            // RESULT_OK with a null intent is how EmergencyActivity recognises a deletion and
            // removes the row.
            setResult(Activity.RESULT_OK, null)
            finish()
        }
        return true
    }

    fun create() {

        val elements = mutableListOf<Element<*>>()
        elements += DividerElement.gap()

        // Preselects the relation whose id matches the contact's stored id, otherwise the first
        // fetched relation.
        elements += PickerElement
            .createInstance<BaseBean>("relations")
            .setOptions(relations).setOptionToString { t -> t.name }
            .valueChange {
                // A cleared picker value stores id 25 and a null relationship name.
                emergency.contactRelationship1 = it.value?.id ?: 25
                emergency.relationship = it.value?.name
            }
            .setValue(relations.firstOrNull { it.id == emergency.contactRelationship1 } ?: relations[0])
            .setTitle("关系")

        elements += EditElement.eText("name")
            .setHint("请输入")
            .setValue(emergency.contactName1)
            .valueChange { emergency.contactName1 = it.value }
            .setRequiredTitle(true)
            .addRule(Rule.required("请输入姓名"))
            .setTitle("姓名")

        elements += EditElement.ePhone("phone")
            .setHint("请输入")
            .setValue(emergency.contactMobile1)
            .valueChange { emergency.contactMobile1 = it.value }
            .setTitle("手机号")
            .setRequiredTitle(true)
            .addRule(Rule.phone("请输入有效的手机号", false))
            .setDecoration(false)
        form.replaceElements(elements)
    }

    fun onSave() {
        // Focus is cleared on every element before validation runs. An invalid form returns early
        // and keeps the screen open.
        form.forEach { it.clearFocus() }
        if (form.extIsNotValid()) {
            return
        }

        // The edited emergency object itself is sent back, and the caller reads it with
        // getSerializableExtra.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("emergency", emergency) })
        showMsg("保存成功")
        finish()

    }
}
