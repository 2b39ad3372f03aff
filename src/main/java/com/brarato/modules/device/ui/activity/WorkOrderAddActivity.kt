/*
 * Builds and submits a new repair or cleaning work order, chosen by the enum passed in the start
 * intent. On create it loads mapping data from RepairService or CleanService and fills a Form
 * shown in the recycler view. The button then validates the form, uploads its images, posts the
 * values to the matching service's add call, broadcasts an add event and closes. Any type other
 * than REPAIR, VIEWORDER included, follows the cleaning path.
 */
package com.brarato.modules.device.ui.activity

import android.content.Context
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.Bus
import com.brarato.base.utils.ext.showMsg
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.ext.onClick
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.device.service.api.CleanService
import com.brarato.modules.device.service.api.RepairService
import com.brarato.service.entity.event.AddCleanEvent
import com.brarato.service.entity.event.AddRepairEvent
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.create.device.CreateAddCleanForm
import com.brarato.ui.form.create.device.CreateAddRepairForm
import kotlinx.android.synthetic.main.toolbar_recycle_button.*
import org.jetbrains.anko.internals.AnkoInternals

class WorkOrderAddActivity : BaseActivity() {

    private val form: Form by lazy { Form(this, recyclerView) }

    /**
     * Reads the enum stored by actionStart. If the extra is missing, casting null to the non-null
     * type throws on first access.
     */
    private val type: WorkOrderEnum by lazy {
        intent.getSerializableExtra(EXTRA_TYPE) as WorkOrderEnum
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (type == WorkOrderEnum.REPAIR) "新增报修" else "新增保洁")
        getDetail()
        btn_next.text = when (type) {
            WorkOrderEnum.REPAIR -> resources.getText(R.string.btn_add_repair)
            else -> resources.getText(R.string.btn_add_clean)
        }
        btn_next.onClick { confirm() }
    }

    private fun getDetail() = this.loading {
        when (type) {
            WorkOrderEnum.REPAIR -> CreateAddRepairForm.create(form, Net.jsonRetrofit
                    .create(RepairService::class.java).repairMapping())
            else -> CreateAddCleanForm.create(form,
                    Net.jsonRetrofit.create(CleanService::class.java).cleanMapping())
        }
    }

    private fun confirm() {
        if (form.extIsNotValid()) {
            return
        }
        val body = form.getValues(true)

        // The image upload runs before the add request and gets the same body map. submitSucceed
        // is reached only if both calls return without throwing.
        loading {
            ImageManager.uploadFormImage("photoUrls", "bill_proof", body, 4)

            when (type) {
                WorkOrderEnum.REPAIR -> Net.jsonRetrofit.create(RepairService::class.java).add(body)
                else -> Net.jsonRetrofit.create(CleanService::class.java).add(body)
            }
            submitSucceed()
        }
    }

    private fun submitSucceed() {
        when (type) {
            WorkOrderEnum.REPAIR -> Bus.send(AddRepairEvent())
            else -> Bus.send(AddCleanEvent())
        }
        showMsg(if(type == WorkOrderEnum.REPAIR) "新增报修成功" else "新增保洁成功")
        finish()
    }


    override fun buildView(): Int {
        return R.layout.toolbar_recycle_button
    }

    companion object {
        private const val EXTRA_TYPE = "managerType"

        /**
         * Passes the enum under EXTRA_TYPE so the lazy type property can read it back; for
         * example, WorkOrderEnum.CLEAN opens the cleaning form and button text.
         */
        fun actionStart(context: Context, woe: WorkOrderEnum) {
            AnkoInternals.internalStartActivity(context, WorkOrderAddActivity::class.java, arrayOf(EXTRA_TYPE to woe))
        }
    }


}
