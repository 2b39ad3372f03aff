/*
 * Shows one meter as a form built from a JSON Meter passed in the launching intent, and lets the
 * user edit its reading, photos and remark when allowed. onCreate reads the "editable" and "data"
 * extras, builds the form, and shows the save button only when editable. Pressing save validates
 * the form, uploads the selected images inside a loading block, then onSave copies the form values
 * back into the same Meter and returns it as JSON. Both paths find elements by the tags "meter",
 * "img" and the remark property name, so these tags must stay in step.
 */
package com.brarato.modules.delivery

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.elelment.MeterEditElement
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage
import com.brarato.service.image.URLImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TipElement

class MeterDetailActivity : BaseActivity() {
    private var form: Form? = null
    private var editable = false
    private var data: Meter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields false, which gives a read-only view.
        editable = intent.getBooleanExtra("editable", false)
        data = Gson().fromJson(intent.getStringExtra("data"), Meter::class.java)
        // The title prefix depends on isCommon and is followed by meterTypeName.
        setToolbar((if (data!!.isCommon) "公区·" else "房间·") + data!!.meterTypeName)
        createForm(data!!)
        val save = findViewById<TextView>(R.id.saveBtn)
        save.setVisible(editable)
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            uploadImages()
        }
    }

    private fun createForm(data: Meter) {
        form = Form(this, findViewById(R.id.recyclerView))
        val elements = java.util.ArrayList<Element<*>>()
        val payTips = if (data.isPrePay) "“预付费”需待租客充值后才能使用" else "“后付费”房间，可正常抄表出账单(公区不出账单)"
        elements.add(TipElement().setTitle(payTips))
        elements.add(
            TextElement("").setTitle("支付方式")
                .setValue(data.desc)
                .disable(true)
        )
        // The tag "meter" is what onSave reads back, and the required rule makes extIsNotValid
        // stop the save while the reading is empty.
        val meterEditElement = MeterEditElement(data, editable, "meter")
        elements.add(
            meterEditElement.addRule(
                Rule.required(
                    "请输入底数"
                )
            )
                .setTitle("底数")
                .setValue(data.feeMeter)
        )
        elements.add(DividerElement.gap())
        val images: MutableList<URLImage> = java.util.ArrayList()
        val objectMapper = Gson()
        // Server images are re-read as URL images for the selector
        val urlImages: List<URLImage> =
            if (Gson().toJson(data.images ?: mutableListOf<ServerImage>()).isEmpty()) {
                mutableListOf()
            } else {
                // The server image list is serialized and parsed back as an ArrayList of URLImage
                // through GsonType, so only fields whose JSON names match carry over. Null images
                // become an empty list.
                objectMapper.fromJson(
                    Gson().toJson(data.images ?: mutableListOf<ServerImage>()),
                    GsonType(
                        java.util.ArrayList::class.java,
                        URLImage::class.java
                    )
                )
            }!!
        images.addAll(urlImages)
        elements.add(
            ImageSelectorElement("img")
                .setValue(images)
                .setTitle("附件照片")
                .disable(!editable).setDecoration(false)
        )
        elements.add(DividerElement.gap())
        elements.add(
            TextAreaElement.createInstance(Meter::remark.name)
                .setSubText(if (data.remark.isNullOrEmpty() && !editable) "无" else "")
                .setHint("选填")
                .setValue(data.remark)
                .disable(!editable)
                .setTitle("备注")
        )
        elements.add(DividerElement.bottom())
        form?.replaceElements(elements)
    }

    private fun uploadImages() {
        findViewById<RecyclerView>(R.id.recyclerView).clearFocus()
        // A failed validation returns before any upload, so data and the result stay untouched.
        if (form?.extIsNotValid() == true) {
            return
        }
        loading {
            val images =
                (form?.getElementByTag("img") as? ImageSelectorElement)?.value
            // With no images selected, data.images is cleared, and no upload
            // call is made.
            if (!images.isNullOrEmpty()) {
                // The uploaded results replace data.images with the server's list.
                data?.images = ImageManager.uploadAsync(
                    "bill_proof",
                    images
                ).toMutableList()
            } else {
                data?.images = mutableListOf()
            }
            // onSave runs after data.images is set, so the returned JSON carries the new image
            // list.
            onSave()
        }
    }

    private fun onSave() {
        data?.let {
            it.feeMeter =
                (form?.getElementByTag("meter") as? MeterEditElement)?.value ?: 0f
            it.remark = (form?.getElementByTag(Meter::remark.name) as? TextAreaElement)?.value ?: ""
            val intent = Intent()
            // The edited Meter goes back under the same "data" key it arrived with.
            intent.putExtra("data", Gson().toJson(it))
            setResult(RESULT_OK, intent)
            showMsg("保存成功")
            finish()
        }
    }

    /**
     * This layout must contain the recyclerView and saveBtn ids used above.
     */
    override fun buildView(): Int = R.layout.activity_simple_form
}
