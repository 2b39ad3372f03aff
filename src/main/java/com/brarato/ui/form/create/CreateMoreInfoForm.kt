/*
 * Builds a form section made of a gap divider, a country picker, an occupation picker and an
 * optional company text field, then hands them to form.replaceElements in that order. The country
 * and job lists are read from LitePal on each call. A null value object is replaced by an empty
 * MoreInfoValue, so every field starts from its defaults.
 */
package com.brarato.ui.form.create

import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.EditElement
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract.ui.fragment.model.MoreInfoValue
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import com.brarato.ui.form.DividerElement
import org.litepal.LitePal

class CreateMoreInfoForm {
    companion object{
        fun create(form:Form,v:MoreInfoValue?){
            val elements = arrayListOf<Element<*>>()
            val info = v?: MoreInfoValue()
            elements.add(DividerElement.gap())
            // The options are country ids, which CountryNameOption turns into labels; the preset
            // falls back to id 1 when the value has no country.
            elements.add(PickerElement.createInstance<Int>("country")
                    .setOptions(LitePal.findAll(CountryData::class.java).map { it.countryId })
                    .setOptionToString(CountryNameOption)
                    .setValue(info.countryData?.countryId?:1)
                    .setTitle("国籍"))

            val jobList = LitePal.findAll(JobData::class.java)
            //默认选中“你猜”
            var def = info.jobData
            if(def == null){
                // This is the first job named "你猜", or null when the table has no such job.
                def = jobList.filter(DefaultJobFilter).elementAtOrNull(0)
            }
            elements.add(PickerElement.createInstance<JobData>("occupation")
                    .setOptions(jobList)
                    .setOptionToString(JobNameOption)
                    .setValue(info.jobData)
                    .setValue(def)
                    .setTitle("工作"))

            elements.add(EditElement.eText("company").setHint("选填").setValue(info.company).setTitle("单位"))
            form.replaceElements(elements)
        }
    }
}
