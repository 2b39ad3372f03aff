/*
 * Builds the input elements of a lock authorization form and installs them in a Form, in either
 * create or edit mode. In edit mode the fields are prefilled from lockData, and the open-type
 * picker and phone field are disabled. In create mode the first auth type is preselected and the
 * start and end times are empty. The selected open type controls whether the auth-flag switch and
 * the two time pickers are shown, and these are re-evaluated when the open-type element changes.
 * The start and end pickers check each other when either changes and clear the value that was just
 * set if the order is wrong.
 */
package com.brarato.ui.form.create

import com.brarato.base.utils.ext.showError
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.SwitchElement
import com.brarato.form.rule.Rule
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.service.entity.response.LockAuthType
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.create.CreateAuthorizeForm.ElementTagConstants.Companion.ELEMENT_AUTH_FLAG
import com.brarato.ui.form.create.CreateAuthorizeForm.ElementTagConstants.Companion.ELEMENT_END
import com.brarato.ui.form.create.CreateAuthorizeForm.ElementTagConstants.Companion.ELEMENT_MOBILE_PHONE
import com.brarato.ui.form.create.CreateAuthorizeForm.ElementTagConstants.Companion.ELEMENT_NAME
import com.brarato.ui.form.create.CreateAuthorizeForm.ElementTagConstants.Companion.ELEMENT_OPEN_TYPE
import com.brarato.ui.form.create.CreateAuthorizeForm.ElementTagConstants.Companion.ELEMENT_START
import io.reactivex.functions.Consumer
import java.util.Date

class CreateAuthorizeForm {

    companion object {

        /**
         * In create mode authTypes must not be empty, because the picker's initial value is read
         * with authTypes[0].
         */
        fun create(form: Form, authTypes: List<LockAuthType>, isEdit: Boolean, lockData: DeviceLockAuthResponse?) {
            val list = arrayListOf<Element<*>>()
            list.add(DividerElement.gap())
            // In edit mode the open type is the first auth type whose id equals lockData.openType.
            // If no type matches, the value is null and the picker starts empty; for example,
            // openType 3 against type ids 1 and 2 gives null.
            val lockAuthType = if (lockData == null || !isEdit) null
            else authTypes.asSequence().filter {
                it.id == lockData.openType
            }.elementAtOrNull(0)
            // Each option is labelled with its name, plus the extra text in parentheses when that
            // text is not null: a name "Card" with extra "A" shows "Card(A)". Only the selected
            // type's id is sent to the server, keyed by the tag.
            list.add(PickerElement.createInstance<LockAuthType>(ELEMENT_OPEN_TYPE)
                    .setOptions(authTypes)
                    .setOptionToString { (_, name, extra) ->
                        "$name${if (extra == null) "" else "($extra)"}"
                    }
                    .setDisplayValue { type: LockAuthType ->
                        type.name
                    }
                    .setValueToServer { element ->
                        hashMapOf(element.tag to element.value?.id)
                    }
                    .addRule(Rule.required("请选择开门方式"))
                    .setTitle("开门方式")
                    .disable(isEdit)
                    .setValue(if (isEdit) lockAuthType else authTypes[0]))

            // The server expects 1 for enabled and 2 for disabled
            list.add(SwitchElement.newInstance(ELEMENT_AUTH_FLAG)
                    .setTitle("允许为其他人授权")
                    .setValue(false)
                    .setValueToServer { element ->
                        hashMapOf(element.tag to if (element.value == true) 1 else 2)
                    }
                    // Shown only when the selected open type supports it
                    .hidden({
                        (it.getElementByTag(ELEMENT_OPEN_TYPE) as? PickerElement<*>)
                                ?.value?.let {
                                    (it as LockAuthType).authFlag != 1
                                } ?: true
                    }, ELEMENT_OPEN_TYPE)
                    .setValue(isEdit && lockData?.enabledAuthFlag == 1))
            // The start picker is hidden unless the selected type has startTime equal to 1. It is
            // also hidden while no type is selected, because of the ?: true fallback.
            list.add(DateAndTimePickerElement.newInstance(ELEMENT_START)
                    .hidden({
                        (it.getElementByTag(ELEMENT_OPEN_TYPE) as? PickerElement<*>)
                                ?.value?.let {
                                    (it as LockAuthType).startTime != 1
                                } ?: true
                    }, ELEMENT_OPEN_TYPE)
                    .setNoValueDisplayText("必选")
                    .valueChange(Consumer { element ->
                        val endElement = (form.getElementByTag(ELEMENT_END) as? DateAndTimePickerElement)
                        // The order check runs only when the end picker is visible and already has
                        // a value. Otherwise any start time is accepted as entered.
                        if (endElement?.isHidden == false && endElement.value != null) {
                            element.value?.let {
                                if (it.after(endElement.value)) {
                                    showError("开始时间要小于结束时间")
                                    // Only the start value just chosen is cleared. The end time
                                    // the user already picked is kept.
                                    element.value = null
                                }
                            }
                        }
                    })
                    .setTitle("开始时间")
                    .addRule(Rule.required("请填写开始时间"))
                    .setValue(if (isEdit && lockData != null) Date(lockData.start) else null))
            // The end picker follows the same visibility rule using endTime. Its lambda reads the
            // open type from the outer form rather than from the lambda's argument.
            list.add(DateAndTimePickerElement.newInstance(ELEMENT_END)
                    .hidden({ _ ->
                        (form.getElementByTag(ELEMENT_OPEN_TYPE) as? PickerElement<*>)
                                ?.value?.let {
                                    (it as LockAuthType).endTime != 1
                                } ?: true
                    }, ELEMENT_OPEN_TYPE)
                    .setNoValueDisplayText("必选")
                    .valueChange(Consumer { element ->
                        val startElement = (form.getElementByTag(ELEMENT_START) as? DateAndTimePickerElement)
                        if (startElement?.isHidden == false && startElement.value != null) {
                            element.value?.let {
                                // The after and before comparisons are strict, so a start and end
                                // at the same instant, such as 10:00 and 10:00, pass both checks.
                                if (it.before(startElement.value)) {
                                    showError("结束时间要大于开始时间")
                                    element.value = null
                                }
                            }
                        }
                    })
                    .setTitle("结束时间")
                    .addRule(Rule.required("请填写结束时间"))
                    .setValue(if (isEdit && lockData != null) Date(lockData.end) else null))
            // The phone number can't be changed while editing; it only shows the stored
            // lockData.phone.
            list.add(EditElement.ePhone(ELEMENT_MOBILE_PHONE)
                    .setHint("必填")
                    .setTitle("手机号")
                    .addRule(Rule.required("请填写手机号码"))
                    .disable(isEdit)
                    .setValue(if (isEdit && lockData != null) lockData.phone else null))
            list.add(EditElement.eText(ELEMENT_NAME)
                    .setHint("必填")
                    .setTitle("姓名")
                    .addRule(Rule.required("请填写姓名"))
                    .setValue(if (isEdit && lockData != null) lockData.name else null))

            // The value-change handlers look up their partner picker through form when they run,
            // so they find the elements installed here.
            form.replaceElements(list)
        }
    }

    /**
     * The picker and the switch use these tags as their keys in the map sent to the server.
     */
    class ElementTagConstants {
        companion object {
            const val ELEMENT_OPEN_TYPE = "openType"
            const val ELEMENT_AUTH_FLAG = "enabledAuthFlag"
            const val ELEMENT_START = "startStr"
            const val ELEMENT_END = "endStr"
            const val ELEMENT_MOBILE_PHONE = "phone"
            const val ELEMENT_NAME = "name"
        }
    }
}
