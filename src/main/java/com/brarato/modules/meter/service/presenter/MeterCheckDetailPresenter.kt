/*
 * Loads and submits meter readings for a meter-check detail screen. readLogs queries today's
 * reading logs for the device and passes the first reading to the view. makeRecorder checks
 * permission and form validity, then submits the form as a meter record inside the activity's
 * loading block. On a non-empty response it opens the result screen and closes this one. The
 * context must be a LifecycleProvider, and for makeRecorder a MeterCheckDetailActivity, because
 * both are cast directly.
 */
package com.brarato.modules.meter.service.presenter

import android.app.Activity
import android.content.Context

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showError
import com.brarato.ext.format
import com.brarato.ext.hasPermission
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.meter.service.api.MeterRecorderService
import com.brarato.modules.meter.service.entity.MeterRecorderInfo
import com.brarato.modules.meter.service.presenter.view.MeterCheckDetailView
import com.brarato.modules.meter.ui.activity.MeterCheckDetailActivity
import com.brarato.modules.meter.ui.activity.MeterCheckResultActivity
import com.brarato.service.image.ImageManager

import java.util.Date

class MeterCheckDetailPresenter(val mContext: Context, private val mView: MeterCheckDetailView) : BasePresenter<MeterCheckDetailView>(mContext as LifecycleProvider<*>) {


    fun readLogs(detail: MeterRecorderInfo) {
        // Today's date string is wrapped with 00:00:00 and 23:59:59 to bound the query to the
        // current day.
        val today = Date().format()

        // Fetches today's readings and shows the first one
        enqueue(
            Net.rxRetrofit.create(MeterRecorderService::class.java)
                .readLogs(detail.deviceType,
                    detail.meterId,
                    "$today 00:00:00",
                    "$today 23:59:59"),
            provider, {
                // An empty list leaves the view's reading unchanged and only shows an error.
                if (it.data.isNotEmpty()) {
                    mView.setIntelligentReading(it.data[0].readScale)
                } else {
                    showError("未拉取到仪表读数")
                }
            }
        )
    }

    fun makeRecorder(form: Form, detail: MeterRecorderInfo) {
        // The block runs only when the "COST_A" permission is held; otherwise the no-permission
        // tip is shown.
        hasPermission(this, "COST_A", R.string.tip_no_meter_record_add_permission) {

            // An invalid form returns before any upload or request is made.
            if (form.extIsNotValid()) {
                return@hasPermission
            }
            val activity = mContext as MeterCheckDetailActivity
            activity.loading {
                val values = form.getValues(false)
                values["contractId"] = detail.contractId
                values["costHouseId"] = detail.costHouseId
                // Images are uploaded before the request, which is then built from the same values
                // map.
                ImageManager.uploadFormImage("enclosureImages", "bill_proof", values)
                // The single record goes inside a list under "req".
                val params = hashMapOf("req" to arrayListOf(values))
                val result = Net.jsonRetrofit.create(MeterRecorderService::class.java).meterRecorder(params)
                // A null or empty response does nothing, so the screen stays open.
                if (result.data?.isNotEmpty() == true) {
                    val submit = result.data[0]
                    // Passes true to the result screen only when the first record's billStatus
                    // equals 2.
                    MeterCheckResultActivity.actionStart(mContext, submit.billStatus == 2)
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
        }
    }
}
