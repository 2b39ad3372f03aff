/*
 * Edits the extra parts of a contract passed in as a serialized ContractInfo: included rent fees,
 * scanned images, added terms and a remark. onCreate reads the extras and builds a form whose
 * change listeners write straight into that same ContractInfo and set hasChanged. Fee edits go to
 * ContainFeeActivity and come back as a JSON list of ints. Saving validates the form, passes any
 * selected images to ImageManager.uploadAsync inside loading, stores the result on the info and
 * returns it with RESULT_OK. Once anything has changed, pressing back asks for confirmation first.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.GsonType
import com.brarato.ext.startForResult
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.image.Image
import com.brarato.service.image.ImageManager
import com.brarato.service.image.URLImage
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import java.lang.reflect.Type
import org.jetbrains.anko.internals.AnkoInternals

class MoreActivity : BaseActivity() {

    private var data: ContractInfo? = null
    private var form: Form? = null
    private var hasChanged = false
    private var isResetOrRenew = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("更多")

        // The cast is non-null, so the extra is required: a missing ContractInfo throws here
        // instead of leaving data null.
        data = intent.getSerializableExtra("ContractInfo") as ContractInfo

        isResetOrRenew = intent.getBooleanExtra("isResetOrRenew", false)

        data?.apply(this::createForm)

        findViewById<TextView>(R.id.saveBtn).setOnClickListener { onSave() }
    }

    private fun createForm(info: ContractInfo) {

        form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        val elements = mutableListOf<Element<out Any?>>()

        elements += DividerElement.gap()
        // Existing fees force the fee row only for a reset or renewal. Otherwise the row depends
        // only on the prefs flag, so with isResetOrRenew false, three saved fees and the flag off,
        // no row is shown.
        val hasFee = if (isResetOrRenew) {
            data?.rentContainFee?.isNotEmpty() ?: false
        } else {
            false
        }
        //租金包含费用
        if (ContractPrefs().hasContainFee() || hasFee) {
            // The row shows the count of included fees, so a null list reads "0项" and is updated
            // after ContainFeeActivity returns.
            elements += ActionElement("fees").action {
                editContainFees(it)
            }.setHint("请选择")
                    .setValue("${info.rentContainFee?.size ?: 0}项")
                    .setTitle("租金包含费用")
                    .setDecoration(false)

            elements += DividerElement.gap()
        }

        // Server images are converted to URLImage through a JSON round trip
        val images: List<URLImage> = info.contractImages?.let {
            // Whatever list type the server info holds is serialized and parsed back as URLImage,
            // so fields are matched by their JSON names.
            val json: String = Gson().toJson(it)
            if (json.isEmpty()) {
                arrayListOf()
            } else {
                Gson().fromJson<ArrayList<URLImage>>(json, GsonType(ArrayList::class.java, arrayOf<Type>(URLImage::class.java)))
            }
        } ?: emptyList()

        // The listener only flags a change; the selected images are read back from this element by
        // its "img" tag in onSave, not stored on info here.
        elements += ImageSelectorElement("img").setTitle("合同扫描件").setValue(images).valueChange {
            hasChanged = true
        }.setDecoration(false)

        elements += DividerElement.gap()

        elements += TextAreaElement.createInstance("addTerms").setHint("补充条款将被写入合同")
                .valueChange {
                    hasChanged = true
                    info.addTerms = it.value
                }
                .setValue(info.addTerms)
                .setTitle("补充条款")

        elements += DividerElement.gap()

        elements += TextAreaElement.createInstance("remark").setHint("合同备注仅公寓可见")
                .valueChange {
                    hasChanged = true
                    info.remark = it.value
                }
                .setValue(info.remark)
                .setTitle("合同备注")

        elements += DividerElement.bottom()

        form?.replaceElements(elements)
    }

    private fun editContainFees(element: ActionElement) {
        // A null fee list is sent as an empty one, that is the JSON "[]".
        val containFees = this@MoreActivity.data?.rentContainFee ?: arrayListOf()

        startForResult(
                this,
                AnkoInternals.createIntent(this, ContainFeeActivity::class.java, arrayOf("ContainFees" to Gson().toJson(containFees)))
        ) { code, intent ->
            if (code == Activity.RESULT_OK && intent != null) {
                hasChanged = true
                val json: String = intent.getStringExtra("ContainFees")
                // An empty result string gives an empty list instead of being passed to Gson.
                val data: ArrayList<Int> = if (json.isEmpty()) {
                    arrayListOf()
                } else {
                    // javaObjectType makes Gson build boxed Integers for the ArrayList<Int>.
                    Gson().fromJson<ArrayList<Int>>(json, GsonType(ArrayList::class.java, arrayOf<Type>(Int::class.javaObjectType)))
                }

                // this.data is the activity's ContractInfo; the local data above shadows it.
                this.data?.rentContainFee = data
                element.setValue("${data.size}项")
            }
        }
    }

    fun onSave() {
        // Removes focus from any focused field before the form is validated.
        findViewById<RecyclerView>(R.id.recyclerView).clearFocus()

        if (form?.extIsNotValid() == true) {
            return
        }

        loading {
            val photos: List<Image>? = (form?.getElementByTag("img") as? ImageSelectorElement)?.value
            if (!photos.isNullOrEmpty()) {
                // The images on the info are replaced by the upload result; with none selected,
                // the else branch clears them to an empty list.
                data?.contractImages = ImageManager.uploadAsync("contract_photo", photos)
            } else {
                data?.contractImages = listOf()
            }

            // Runs inside the same loading block, only after the upload call has returned.
            onUploadFinish()
        }
    }

    private fun onUploadFinish() {
        val intent = Intent()
        // Returns the same ContractInfo the listeners edited, so terms, remark and fees travel
        // back with the images.
        intent.putExtra("ContractInfo", data)
        setResult(Activity.RESULT_OK, intent)
        "保存成功".showMsg()
        finish()
    }

    override fun onBackPressed() {
        if (hasChanged) {
            // The activity only leaves if the user confirms the dialog; unchanged pages leave at
            // once.
            TipDialog(this).show("离开当前页面，数据将不保存") {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun buildView() = R.layout.activity_simple_form
}
