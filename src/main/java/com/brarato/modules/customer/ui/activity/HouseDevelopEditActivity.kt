/*
 * Creates a new house listing or edits an existing one through a form screen. The JSON string
 * passed in the intent is parsed into a listing record; when that succeeds, the form is pre-filled
 * and the screen runs in edit mode, otherwise in create mode. Whether that record exists decides
 * the toolbar title, the button label and which API call the submit makes. createForm runs before
 * initBundle because fillForm writes values into the fields the form builder set up.
 */
package com.brarato.modules.customer.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.EmptyUtils
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.modules.customer.service.api.HouseDevelopApi
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
import com.brarato.modules.customer.ui.form.CreateHouseDevelopForm
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.image.ImageManager
import com.brarato.service.image.URLImage
import com.brarato.ui.activity.MainActivity
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.widget.BottomButton
import java.lang.reflect.Type
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class HouseDevelopEditActivity : BaseForm2Activity() {

    /**
     * Read lazily from the extra that actionStart sets; it is null if the activity was started
     * without it.
     */
    private val infoStr by lazy {
        intent.getStringExtra("HouseInfo")
    }
    /**
     * Stays null in create mode; it is set only when the extra parses into a listing.
     */
    private var mInfo: HouseDevelopInfo? = null

    companion object {
        fun actionStart(context: Context, info: String) {
            context.startActivity<HouseDevelopEditActivity>("HouseInfo" to info)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createForm()
        initBundle()
        initView()
    }

    private fun createForm() {
        CreateHouseDevelopForm.create(form)
    }

    private fun initBundle() {
        // Any parse exception is printed and swallowed, which leaves mInfo null, so a malformed
        // string opens the screen in create mode.
        try {
            val gson = Gson()
            mInfo = gson.fromJson(infoStr, HouseDevelopInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mInfo?.let { fillForm(it) }
    }

    private fun initView() {
        setToolbar(if (mInfo != null) "房源编辑" else "录入房源")

        val mainButton = findViewById<BottomButton>(R.id.bottomBtn).mainButton

        mainButton?.let {
            it.text = if (mInfo != null) "完成" else "创建房源"
            it.onClick { clickOnSure() }
        }
    }

    private fun fillForm(info: HouseDevelopInfo) {
        // Values are collected by form field key and applied in a single form.setValue call at the
        // end.
        val validMap = hashMapOf<String, Any?>()

        validMap["name"] = info.name
        validMap["phone"] = info.phone
        validMap["sourceType"] = info.sourceType
        validMap["priority"] = info.priority
        val channel = info.channel
        val status = info.status

        // Channel and status share one two-part field, which is filled only when both parts are
        // non-empty.
        if (EmptyUtils.isNotEmpty(channel) && EmptyUtils.isNotEmpty(status)) {
            validMap["channel"] = DoubleValue.fromLR(channel, status)
        }
        info.area?.let {
            validMap["area"] = it.toFloat()
        }
        info.years?.let {
            validMap["years"] = it.toInt()
        }
        info.address?.let {
            validMap["address"] = it
        }
        // Ids are matched as strings, so a null houseModel compares as "null". If several rows
        // match, the last one in ascending id order wins; if none match, the field is left unset.
        var targetHouseModMod: HouseModelData? = null
        LitePal.order("houseModelId asc").find(HouseModelData::class.java)
            .forEach {
                if (info.houseModel.toString() == it.houseModelId) {
                    targetHouseModMod = it
                }
            }

        var targetHouseStateMod: HouseStateData? = null
        // Uses the same string matching as the house model lookup above, but over the rows in the
        // order findAll returns them.
        LitePal.findAll(HouseStateData::class.java).forEach {
            if (info.houseState.toString() == it.houseStateId) {
                targetHouseStateMod = it
            }
        }

        targetHouseModMod?.let {
            validMap["houseModel"] = it
        }

        targetHouseStateMod?.let {
            validMap["houseState"] = it
        }
        val urlImages = mutableListOf<URLImage>()
        try {
            val images = info.images
            // The literal strings "null" and "[]" are treated as having no images. Only
            // runtime exceptions from parsing are caught here.
            if (images != null && images != "null" && images != "[]") {
                val clType = GsonType(
                    ArrayList::class.java,
                    arrayOf<Type>(URLImage::class.java)
                )
                val gson = Gson()

                // An empty string yields an empty list, so nothing is added.
                val temp = if (images.isEmpty()) mutableListOf() else
                    gson.fromJson<MutableList<URLImage>>(images, clType)
                urlImages.addAll(temp)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // The images field is set only when at least one image was parsed.
        if (!urlImages.isEmpty()) {
            validMap["images"] = urlImages
        }
        form.setValue(validMap)
    }

    private fun clickOnSure() {
        // Submission stops here when any form field fails validation.
        if (form.extIsNotValid()) return
        val map = form.getValues(false)
        submitInfo(map)
    }

    private fun submitInfo(it: MutableMap<String, Any?>) {
        loading {
            // Images are uploaded before either API call, and that call then receives the same
            // map.
            ImageManager.uploadFormImage("images", "bill_proof", it)
            if (mInfo == null) {
                Net.jsonRetrofit.create(HouseDevelopApi::class.java).create(it)
                doNextAfterCreateSucceed()
            } else {
                Net.jsonRetrofit.create(HouseDevelopApi::class.java)
                    .edit(mInfo?.id ?: 0, it)
                doNextAfterEditSucceed()
            }
        }
    }

    private fun doNextAfterEditSucceed() {
        showMsg("修改成功")
        finish()
    }

    private fun doNextAfterCreateSucceed() {
        showCreateSuccessDialog()
    }

    private fun showCreateSuccessDialog() {
        // Shown only after a successful create. The positive button has no callback here, so it
        // just closes the dialog and leaves the form open for another entry.
        MaterialDialog.Builder(this)
            .title("录入房源成功")
            .content("录入房源成功，您可以返回列表或继续录入")
            .negativeText("返回")
            .negativeColor(Color.GRAY)
            .onNegative { _, _ ->
                startActivity(intentFor<MainActivity>().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                // The negative action returns to MainActivity, clearing the activities above it,
                // and then closes this screen.
                finish()
            }.positiveText("继续创建")
            .canceledOnTouchOutside(false)
            .show()
    }
}
