/*
 * Edits a FlatMateInfo passed in through the intent and hands the edited copy back as the activity
 * result. onCreate derives the constellation key from the birthday, builds the form, and binds the
 * save button. Each form element's valueChange callback writes straight into the shared mate
 * object, so the object already holds every edit when saving starts. onSave validates the form,
 * uploads or clears the ID images inside a network block, and only then calls onUploadFinish to
 * return the result. When lock() is true, every field except the image selector is disabled.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.model.constellation
import com.brarato.modules.contract_tenant.model.constellationKey
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.JobData
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage
import com.brarato.service.image.URLImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement

import io.reactivex.functions.Consumer

import java.io.Serializable
import java.util.Date

import org.litepal.LitePal
import org.litepal.extension.findAll

class MorePersonInfoActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_simple_form

    /**
     * Lazy, so the RecyclerView lookup happens in createForm, after super.onCreate has run.
     */
    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    private val isRenew by lazy { intent.getBooleanExtra("isRenew", false) }
    /**
     * The caller must supply a Serializable FlatMateInfo under this key, or this cast fails the
     * first time mate is read.
     */
    private val mate by lazy { intent.getSerializableExtra("FlatMateInfo") as FlatMateInfo }
    private val isIdPhotoRequired by lazy { intent.getBooleanExtra("isIdPhotoRequired", false) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("更多证件信息")
        // Refreshes the stored key from the "yyyy-MM-dd" birthday string; a null birthday leaves
        // constellation null.
        mate.constellation = mate.birthday?.toDate("yyyy-MM-dd")?.constellationKey()
        createForm()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            onSave()
        }
    }

    //determine if lock is in locked state
    fun lock() = mate.authBinding == 1 || isRenew

    fun createForm() {
        val printElements = mutableListOf<Element<*>>()
        printElements.add(DividerElement.gap())

        // Wraps each existing certificate image as a URLImage so the selector shows what is
        // already on the server; a null list gives an empty selection.
        val certifs_photo = arrayListOf<ServerImage>().also { list -> mate.certifsImages?.let { list.addAll(it.map { it1 -> URLImage(it1.name, it1.fileName, it1.extName) })} }
        val identify = ImageSelectorElement("img")
            .setTitle("承租人证件")
            .setValue(certifs_photo)
            .setDecoration(false)
        // The required rule is added only in this case, so otherwise the form validates with no
        // photo.
        if (isIdPhotoRequired) {
            identify
                .setRequiredTitle(true)
                .addRule(Rule.required("请上传证件照"))
        }
        printElements.add(identify)
        printElements.add(DividerElement.gap())

        // Values are listed 1 then 0 so 男 is the first option; any value other than 1 is shown as
        // 女.
        val genderValues = listOf(1, 0)
        printElements.add(
                PickerElement.createInstance<Int>("gender")
                    .setOptions(genderValues)
                    .setOptionToString { if (it == 1) "男" else "女" }
                    .valueChange(Consumer {
                        // Clearing the picker stores 1, not null.
                        mate.gender = it.value ?: 1
                    })
                    .setValue(mate.gender)
                    .disable(lock())
                    .setTitle("性别")
                )

        val countryData = LitePal.findAll<CountryData>()
        if (countryData.size > 1) countryData.sortBy { it.countryId }
        // If mate.country matches no row, the picker falls back to the row with the lowest
        // countryId.
        val country = countryData.firstOrNull { it.countryId == mate.country } ?: countryData[0]
        printElements.add(
            PickerElement.createInstance<CountryData>("country")
                .setOptions(countryData)
                .setOptionToString { it.countryName }
                .valueChange(Consumer {
                    // A cleared selection is stored as country 1.
                    mate.country = it.value?.countryId ?: 1
                })
                .setValue(country)
                .setTitle("国籍")
                .disable(lock())
        )

        val birthday = mate.birthday?.toDate()
        printElements.add(
            DatePickerElement.createInstance("date")
                .valueChange(Consumer<Element<Date?>> {
                    // Stores the new date, then recomputes both the display name and the stored
                    // key. It pushes the name into the read-only constellation element by tag,
                    // because that element is built after this one.
                    mate.birthday = it?.value?.format()
                    val dateStr = mate.birthday?.toDate()?.constellation()
                    mate.constellation = mate.birthday?.toDate()?.constellationKey()
                    val con = form.getElementByTag("constellation") as? TextElement
                    con?.value = dateStr
                })
                .setValue(birthday)
                .setTitle("出生年月")
                .disable(lock())
        )
        val constellationName = mate.birthday?.toDate()?.constellation()
        printElements.add(
            TextElement.createInstance("constellation")
                .setTitle("星座")
                .setValue(constellationName)
                .disable(true)
                .setDecoration(false)
        )
        printElements.add(DividerElement.gap())

        val jobData = LitePal.findAll<JobData>()
        // jobId is a String, so it is sorted as a number: ids "10" and "2" come out as 2, 10
        // rather than "10", "2".
        if (jobData.size > 1) jobData.sortBy { it.jobId.toInt() }
        // Matches by turning the Int occupation into a string; with no match the picker starts
        // empty, unlike the country picker.
        val job  = jobData.firstOrNull{it.jobId == mate.occupation?.toString()}
        printElements.add(
            PickerElement.createInstance<JobData>("job")
                .setOptions(jobData)
                .setOptionToString {it.name}
                .setValue(job)
                .valueChange(Consumer {
                    // A cleared job selection is stored as 0.
                    mate.occupation = it.value?.jobId?.toInt() ?:0
                })
                .disable(lock())
                .setTitle("职业类型"))

        printElements.add(
                EditElement.eText("company")
                    .setHint("请输入")
                    .setTitle("工作单位")
                    .setValue(mate.company)
                    .disable(lock())
                    .valueChange(Consumer { mate.company = it.value })
                )

        printElements.add(
                EditElement.eText("hobby")
                    .setHint("请输入")
                    .setTitle("兴趣爱好")
                    .setValue(mate.hobby)
                    .disable(lock())
                    .valueChange(Consumer { mate.hobby = it.value })
                )

        printElements.add(
                EditElement.eText("idNumAddress")
                    .setHint("请输入")
                    .setTitle("户籍地址")
                    .setValue(mate.idNumAddress)
                    .disable(lock())
                    .valueChange(Consumer { mate.idNumAddress = it.value })
                )

        // The free-text "其他信息" area reads and writes mate.email.
        printElements.add(
                TextAreaElement.createInstance("email")
                    .setHint("例如：其他联系方式或备注等")
                    .setValue(mate.email)
                    .valueChange(Consumer { mate.email = it.value })
                    .disable(lock())
                    .setTitle("其他信息")
                )

        // Renders the whole list at once, replacing whatever the form showed before.
        form.replaceElements(printElements)
    }


    fun onSave() {
        // Focus is cleared on every element before validation and before the image value is read.
        for (element in form.iterator()) {
            element.clearFocus()
        }

        // extIsNotValid is true when any rule fails, so nothing is uploaded or returned.
        if (form.extIsNotValid()) {
            return
        }

        val img= (form.getElementByTag("img") as? ImageSelectorElement)?.value as List<ServerImage>?


        network {
            // A non-empty selection is uploaded and replaces certifsImages with the upload result.
            // An empty selection clears the existing list, so photos the user removed are dropped
            // from the result.
            if (!img.isNullOrEmpty()) {
                // upload image
                mate.certifsImages =  ImageManager.uploadAsync("certifs_photo", img).toMutableList()
            } else {
                mate.certifsImages?.clear()
            }
            // Runs inside the network block, so the result is set only after the upload call has
            // returned.
            onUploadFinish()
        }
    }


    private fun onUploadFinish() {
      val data =    Intent().also { data->
          data.putExtra("FlatMateInfo", mate as Serializable)
        }
        // -1 is Activity.RESULT_OK; the caller reads the edited object back from the
        // "FlatMateInfo" extra.
        setResult(-1, data)
        showMsg("保存成功")
        finish()
    }
}
