/*
 * Collects a party's identity-document details (document type, number, gender and attachment
 * images) in a form seeded from the PushElement passed in the arguments, then writes the edited
 * CredentialValue back onto that element. onViewCreated reads the argument before createForm runs,
 * because createForm takes both its editability and its initial values from it. clickNext
 * validates the form, checks the document number against the selected type, and only then stores
 * the value and pops.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.View
import com.brarato.base.utils.IdCardUtils
import com.brarato.base.utils.toast
import com.brarato.base.widget.TitleBar
import com.brarato.ext.create
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputIdCardElement
import io.reactivex.functions.Consumer
import org.litepal.LitePal

class CredentialsFragment : BaseContractFragment() {

    private var pushElement: PushElement<CredentialValue>? = null

    companion object {
        fun newInstance(bundle: Bundle?): CredentialsFragment {
            return CredentialsFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnPreviewBill.visibility = View.GONE

        pushElement = arguments?.getParcelable("pushElement")
        nextButton.text = "完成"
        createForm()
    }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.removeAllActions()
        titleBar.setTitle("证件信息")
    }

    fun createForm() {
        form.create {
            // With no pushElement the form is editable and starts from an empty CredentialValue.
            val isEditAble = pushElement?.isEditAble ?: true
            val value = pushElement?.value ?: CredentialValue()

            add(DividerElement.gap())
            val idTypePicker = PickerElement.createInstance<IdCardTypeData>("idNumType").apply {
                setTitle("证件类型")
                setNoValueDisplayText("请选择")
                disable(!isEditAble)
                val options = LitePal.findAll(IdCardTypeData::class.java)
                // The record whose idcardTypeId is "1" is the fallback selection; if the table has
                // no such row, the default is null.
                val default = options.firstOrNull { it.idcardTypeId == "1" }
                setOptions(options)
                setOptionToString { it.name }
                setValue(value.idcardTypeData ?: default)
                // When the type changes, the number field is looked up by its "idNum" tag and
                // reloaded. enableShowSoftInput gets false for type 1 and true for any other type,
                // and a missing type counts as 1.
                valueChange(Consumer<Element<IdCardTypeData>> {
                    val idType = it.value?.idcardTypeId?.toInt() ?: 1
                    val idNum =
                        form?.getElementByTag("idNum") as? InputIdCardElement
                    idNum?.enableShowSoftInput(idType != 1)
                    idNum?.reload()
                })
            }
            add(idTypePicker)
            add(InputIdCardElement("idNum", true).apply {
                setTitle("证件号")
                setValue(value.idNum)
                showTip("若证件信息不符，请联系客服。")
                setHint("选填")
                disable(!isEditAble)
                setExcludeEnable(true)
                // A null type is treated as type "1" so that the number field's initial input mode
                // matches the picker, which falls back to the type "1" record.
                val isIdCard = value.idcardTypeData?.idcardTypeId == "1" || value.idcardTypeData == null
                enableShowSoftInput(!isIdCard)
            })
            add(PickerElement.createInstance<Int>("gender").apply {
                setTitle("性别")
                setValue(value.gender)
                disable(!isEditAble)
                setOptions(listOf(0, 1))
                // 1 is shown as "男" and any other value, here 0, as "女".
                setOptionToString { if (it == 1) "男" else "女" }
            })
            add(ImageSelectorElement("certifsImages").apply {
                setTitle("附件")
                disable(!isEditAble)
                setValue(value.certifsImages)
            })

        }
    }

    override fun clickNext() {
        if (form.extIsNotValid()) return
        // An empty form pops without touching pushElement, so the element keeps its previous
        // value.
        if (form.getValues(false).isEmpty()) {
            pop()
            return
        }
        val credentialValue = CredentialValue(form.getValues(false))

        val idNum = credentialValue.idNum
        //证件校验
        val idCategory = credentialValue.idcardTypeData?.idcardTypeId
        if (!idNum.isNullOrEmpty() && !idCategory.isNullOrEmpty()) {
            // A number that fails IdCardUtils.validateCard for type "1" is rejected only when
            // pushElement is explicitly editable. When it is not editable, or when it is null, the
            // invalid number goes through.
            if (idCategory == "1" && !IdCardUtils.validateCard(idNum)) {
                if (pushElement?.isEditAble == true) {
                    toast("您输入的身份证号有误，请核对后重新输入")
                    return
                }
            }
            // Any type other than "1" only needs at least four characters: "A12" (length 3) is
            // rejected and "A123" passes.
            if (idCategory != "1" && idNum?.length ?: 0 < 4) {
                toast("请输入有效的证件号码")
                return
            }
        }
        pushElement?.value = credentialValue
        pop()
    }
}
