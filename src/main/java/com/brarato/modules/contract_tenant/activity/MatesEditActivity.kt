/*
 * Screen for adding or editing one co-resident record, an FmSign that arrives in the "mate" intent
 * extra and goes back to the caller as the activity result. createForm builds form elements that
 * each start from a field of mate and write user edits straight back into it. Phone authentication
 * or reactivation replaces or changes mate and then rebuilds the whole form. While
 * mate.authBinding is 1, most fields are read-only. Saving validates the form and returns the
 * edited mate, and deleting returns RESULT_OK with no data.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.create
import com.brarato.ext.onClick
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.helper.getElementByTag
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.FmSign
import com.brarato.modules.contract_tenant.element.BirthdayElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.constellationKey
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.TxtElement
import java.io.Serializable
import org.litepal.LitePal

class MatesEditActivity : BaseActivity() {

    /**
     * Read from the "isAdd" extra, defaulting to false. It picks the toolbar title and hides the
     * delete menu when adding.
     */
    private val isAdd: Boolean by lazy {
        intent.getBooleanExtra("isAdd", false)
    }

    /**
     * Replaced in onCreate by the caller's record. Callers must put a serializable FmSign under
     * "mate", or the non-null cast throws.
     */
    var mate = FmSign()

    /**
     * Lazy, so the RecyclerView lookup runs on first use inside createForm rather than at
     * construction, before any view exists.
     */
    private val form: Form by lazy {
        Form(this, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (isAdd) "添加入住人" else "编辑入住人")

        // Set before createForm so every element starts from the passed record rather than an
        // empty one.
        mate = intent.getSerializableExtra("mate") as FmSign

        findViewById<TextView>(R.id.saveBtn).onClick {
            onSave()
        }

        createForm()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Deleting only makes sense for an existing record, so no menu is inflated in add mode.
        if (!isAdd) {
            menuInflater.inflate(R.menu.menu_delete, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // On confirm it finishes with RESULT_OK and a null data intent, while onSave sends
        // RESULT_OK with a "mate" extra. The caller tells delete from save by whether data is
        // present.
        TipDialog(this).show("确定删除该入住人？") {
            setResult(RESULT_OK, null)
            finish()
        }
        return true
    }

    /**
     * Called again after authentication and reactivation so that values and disabled states are
     * rebuilt from the current mate.
     */
    private fun createForm() {
        form.create {

            add(DividerElement.gap())

            add(PhoneElement().apply {
                setValue(mate.mobilePhone)
                onValueChange {
                    mate.mobilePhone = it
                }
                // Stores the auth result on mate, then rebuilds so the other fields show the new
                // values and lock state.
                onAuth { result ->
                    mate.setAuthInfo(result)
                    createForm()
                }
                onReactivate {
                    // A bound record is dropped for a blank FmSign, which clears the data it
                    // carried.
                    if (mate.authBinding == 1) {
                        mate = FmSign()
                    }
                    if (isDisabled) {
                        createForm()
                    }
                }
                setDecoration(true)
                requiredTitle = false
                removeRule()
            })

            add(InputElement.text("name").apply {
                setTitle("姓名")
                setValue(mate.firstName)
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                setHint("请输入")
                valueChange {
                    mate.firstName = it.value
                }
                requiredTitle = true
                // Same lock rule as on every element below: an authenticated (authBinding == 1)
                // record cannot be edited here.
                disable(mate.authBinding == 1)
                addRule(Rule.required("请输入姓名"))
            })

            add(IdTypeElement().apply {
                setValue(mate.idNumType ?: 1)
                disable(mate.authBinding == 1)
                valueChange {
                    // A null type falls back to 1. The idNum element gets a soft keyboard only for
                    // types other than 1, matching its constructor flag, and is reloaded to apply
                    // that.
                    mate.idNumType = it.value ?: 1
                    (this.form?.getElementByTag<Element<*>>("idNum") as? InputIdCardElement)?.apply {
                        enableShowSoftInput(mate.idNumType != 1)
                        reload()
                    }
                }
            })

            add(InputIdCardElement("idNum", mate.idNumType == 1).apply {
                setTitle("证件号")
                setValue(mate.idNum)
                showTip("为确保信息一致，须用租客自己注册信息，若证件信息不符，请联系TA登录租客端自助更改。")
                setExcludeEnable(true)
                onValueChange {
                    mate.idNum = it
                    // Typing an ID number may also fill gender, birthday and constellation; see
                    // parseIdNum.
                    parseIdNum(it)
                }
                disable(mate.authBinding == 1)
                setDecoration(false)
            })

            add(TxtElement.lightTitle("其他资料"))

            add(PickerElement.createInstance<Int>("gender").apply {
                setTitle("性别")
                setValue(mate.gender)
                // Shown in this order, with 1 as male and 0 as female per genderName.
                setOptions(listOf(1, 0))
                setOptionToString { genderName(it) }
                valueChange {
                    mate.gender = it.value ?: 1
                }
                disable(mate.authBinding == 1)
            })

            add(PickerElement.createInstance<CountryData>("country").apply {
                setTitle("国籍")
                var data = LitePal.findAll(CountryData::class.java)
                // Sorted by countryId. The element preselects the entry matching mate.country, or
                // the first entry when none matches. A cleared choice stores 1.
                if (data.size > 1) data.sortBy { it.countryId }
                setValue(data.firstOrNull { it.countryId == mate.country } ?: data[0])
                setOptions(data)
                setOptionToString { it.countryName }
                valueChange {
                    mate.country = it.value?.countryId ?: 1
                }
                disable(mate.authBinding == 1)
            })

            add(BirthdayElement().apply {
                setValue(mate.birthday)
                disable(mate.authBinding == 1)
                setDecoration(false)
                valueChange {
                    mate.birthday = it?.value
                    // Constellation is derived from the birthday, so clearing the birthday also
                    // nulls the constellation.
                    mate.constellation = it?.value?.toDate()?.constellationKey()
                }
            })

            add(DividerElement.gap())

            add(PickerElement.createInstance<JobData>("job").apply {
                setTitle("职业类型")
                var data = LitePal.findAll(JobData::class.java)
                // jobId is a string that is sorted numerically, so "2" comes before "10".
                // mate.occupation is compared through toString. With no match nothing is
                // preselected, and a cleared choice stores 0.
                if (data.size > 1) data.sortBy { it.jobId.toInt() }
                setValue(data.firstOrNull { it.jobId == mate.occupation?.toString() })
                setOptions(data)
                setOptionToString { it.name }
                valueChange {
                    mate.occupation = it.value?.jobId?.toInt() ?: 0
                }
                disable(mate.authBinding == 1)
            })

            add(EditElement.eText("company").apply {
                setTitle("工作单位")
                setHint("请输入")
                setValue(mate.company)
                disable(mate.authBinding == 1)
                valueChange {
                    mate.company = it.value
                }
            })

            add(EditElement.eText("hobby").apply {
                setTitle("兴趣爱好")
                setHint("请输入")
                setValue(mate.hobby)
                disable(mate.authBinding == 1)
                valueChange {
                    mate.hobby = it.value
                }
            })

            add(EditElement.eText("idNumAddress").apply {
                setHint("请输入")
                setTitle("户籍地址")
                setValue(mate.idNumAddress)
                disable(mate.authBinding == 1)
                valueChange {
                    mate.idNumAddress = it.value
                }
            })

            add(TextAreaElement.createInstance("email").apply {
                setTitle("其他信息")
                setHint("例如：其他联系方式或备注等")
                // An empty email is shown as the placeholder word rather than left blank.
                setValue(if (mate.email.isNullOrEmpty()) "无" else mate.email)
                valueChange {
                    mate.email = it.value
                }
                disable(mate.authBinding == 1)
            })

            add(DividerElement.bottom())
        }
    }

    /** 性别选项的文字：1 男，0 女 */
    private fun genderName(gender: Int): String = if (gender == 1) "男" else "女"

    /**
     * Only for unbound records (authBinding == 0). The parsed gender and birthday are written both
     * to mate and to the gender and birthday elements so the screen matches the data; the
     * constellation goes only to mate.
     */
    private fun parseIdNum(num: String?) {
        if (mate.authBinding == 0) {
            CertificateManager.parse(num) { gender, birthday, constellation ->
                mate.gender = gender
                mate.birthday = birthday
                mate.constellation = constellation
                form.getElementByTag<Element<Any>>("gender")?.value = gender
                BirthdayElement.get(form)?.value = birthday
            }
        }
    }

    fun onSave() {
        // Validation failure stops here; nothing is returned and the screen stays open.
        if (form.extIsNotValid()) return
        val intent = Intent().apply {
            // The explicit Serializable cast selects the Serializable overload of putExtra, which
            // the caller reads back under "mate".
            putExtra("mate", mate as Serializable)
        }
        setResult(RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }

    /**
     * Layout holding the recyclerView and saveBtn used above.
     */
    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }
}
