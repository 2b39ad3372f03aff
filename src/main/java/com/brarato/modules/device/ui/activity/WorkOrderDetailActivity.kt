/*
 * Shows one repair, cleaning or viewing order and lets staff change it through
 * WorkOrderDetailPresenter. The order type and id arrive as intent extras that actionStart sets.
 * Each button hands one change to the presenter, which reports back through updateInfo,
 * updateStatus and updateRecorders. The status field mirrors the status last shown and decides
 * which way the status button toggles. onCreate loads the order and its follow-up records as two
 * separate requests.
 */
package com.brarato.modules.device.ui.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.cache.UserCache
import com.brarato.enumpackage.WorkOrderEnum
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder
import com.brarato.modules.device.service.present.WorkOrderDetailPresenter
import com.brarato.modules.device.service.present.view.WorkOrderDetailView
import com.brarato.modules.device.ui.adapter.ManagerRecorderAdapter
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Calendar

/**
 * 工单详情：认领（指派给自己）、上门时间、处理状态、完成与否和跟进记录
 */
class WorkOrderDetailActivity : BaseActivity(), WorkOrderDetailView {

    /**
     * Read lazily from the extras. A missing extra makes the cast throw on first use, which
     * happens in onCreate's setToolbar.
     */
    private val type: WorkOrderEnum by lazy { intent.getSerializableExtra(EXTRA_TYPE) as WorkOrderEnum }

    /**
     * Defaults to 0 when the extra is absent. Every presenter call in this screen uses this id.
     */
    private val id: Int by lazy { intent.getIntExtra(EXTRA_ID, 0) }

    /**
     * Built on first use, so the type extra must already be readable when it is created.
     */
    private val presenter by lazy { WorkOrderDetailPresenter(type, this, this) }

    private val recorderAdapter = ManagerRecorderAdapter()

    /** 工单的完成状态：1 未完成，2 已完成 */
    private var status = 1

    override fun buildView(): Int = R.layout.activity_work_order_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This when has no else branch, so WorkOrderEnum has exactly these three values. Adding a
        // value requires a branch here and another in updateInfo.
        setToolbar(when (type) {
            WorkOrderEnum.REPAIR -> "报修详情"
            WorkOrderEnum.CLEAN -> "保洁详情"
            WorkOrderEnum.VIEWORDER -> "带看详情"
        })
        // The presenter is attached before the getInfo and getActionRecorder calls below, and
        // onDestroy detaches it.
        presenter.attach(this)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@WorkOrderDetailActivity)
            adapter = recorderAdapter
        }
        // Claims the order by setting its track user to the logged-in employee id taken from
        // UserCache.
        findViewById<TextView>(R.id.btn_assign).setOnClickListener { presenter.changeTrackUser(id, UserCache.getEmployeeId()) }
        findViewById<TextView>(R.id.btn_visit_time).setOnClickListener { pickVisitTime() }
        findViewById<TextView>(R.id.btn_state).setOnClickListener { pickState() }
        // Toggles based on the mirrored status. A value of 2 sends 1, and anything else sends 2.
        // For example, status 1 sends 2 and the order becomes completed.
        findViewById<TextView>(R.id.btn_status).setOnClickListener { presenter.changeStatus(id, if (status == 2) 1 else 2) }
        // The field is cleared as soon as the call is made, whatever its later result. An empty
        // text is sent as it is.
        findViewById<TextView>(R.id.btn_comment).setOnClickListener {
            val edit = findViewById<EditText>(R.id.et_comment)
            presenter.addRecorder(id, edit.text.toString())
            edit.setText("")
        }
        // These two loads run independently. updateRecorders then asks for the order again, so
        // opening the screen fetches the order twice.
        presenter.getInfo(id)
        presenter.getActionRecorder(id)
    }

    private fun pickVisitTime() {
        val now = Calendar.getInstance()
        // Asks for the date first, and the time dialog only opens once a date is chosen. Both
        // dialogs start at the current moment and the time uses a 24-hour clock. The month is
        // Calendar's 0-based month, passed straight through.
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                val date = Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) }.time
                // Seconds are set to 0 by the set call above. For example, picking 9:30 sends that
                // day at 09:30:00.
                presenter.changeVisitTime(id, date)
            }, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], true).show()
        }, now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH]).show()
    }

    private fun pickState() {
        // names and states are paired by index, so keep both arrays the same length and order. For
        // example, tapping 处理中 (index 1) sends 5.
        val names = arrayOf("待处理", "处理中", "已处理")
        val states = intArrayOf(1, 5, 10)
        AlertDialog.Builder(this).setItems(names) { _, which ->
            presenter.changeState(id, states[which])
        }.show()
    }

    override fun updateInfo(info: ManagerInfoResponse) {
        status = info.status
        // Each order type keeps its processing state in a different field, matching the three
        // fields described on ManagerInfoResponse.
        val state = when (type) {
            WorkOrderEnum.REPAIR -> info.repairState
            WorkOrderEnum.CLEAN -> info.priority
            WorkOrderEnum.VIEWORDER -> info.viewState
        }
        // Only the non-null names are kept, in this order. remark is appended last and the parts
        // are joined with " > ". For example, area A, category B, item C and remark R show as "A >
        // B > C > R".
        val detail = listOfNotNull(info.repairAreaName, info.repairTypeName, info.repairItemName, info.cleanTypeName)
        findViewById<TextView>(R.id.tv_address).text = info.addressFull
        // orEmpty turns a null into an empty string so "null" never appears. If both values are
        // missing, the text is a single space.
        findViewById<TextView>(R.id.tv_apply).text = "${info.applyName.orEmpty()} ${info.userPhone.orEmpty()}"
        findViewById<TextView>(R.id.tv_detail).text = (detail + listOfNotNull(info.remark)).joinToString(" > ")
        findViewById<TextView>(R.id.tv_order_time).text = "${info.orderDate.orEmpty()}  ${info.orderTime.orEmpty()}"
        findViewById<TextView>(R.id.tv_visit_time).text = info.visitTime.orEmpty()
        // A null or empty name shows 待认领.
        findViewById<TextView>(R.id.tv_track_user).text = if (info.trackUserName.isNullOrEmpty()) "待认领" else info.trackUserName
        // Any state other than 5 or 10, including null, shows 待处理.
        findViewById<TextView>(R.id.tv_state).text = when (state) { 5 -> "处理中"; 10 -> "已处理"; else -> "待处理" }
        // Goes through updateStatus so the status field, the status label and the button text are
        // all set in one place.
        updateStatus(info.status)
    }

    override fun updateStatus(status: Int) {
        this.status = status
        findViewById<TextView>(R.id.tv_status).text = if (status == 2) "已完成" else "未完成"
        findViewById<TextView>(R.id.btn_status).text = if (status == 2) "重新打开" else "完成工单"
    }

    override fun updateRecorders(recorders: List<ManagerRecorder>) {
        // Replaces the whole list with a mutable copy of the records.
        recorderAdapter.setNewData(recorders.toMutableList())
        // 每次改动后都会重拉跟进记录，工单的跟进人、上门时间和状态也随之更新
        presenter.getInfo(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attach call in onCreate.
        presenter.detach()
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_ID = "id"

        /**
         * Sets both extras that the type and id properties read. The enum travels as a
         * Serializable and is cast back by the type property.
         */
        fun actionStart(context: Context, type: WorkOrderEnum, id: Int) {
            AnkoInternals.internalStartActivity(context, WorkOrderDetailActivity::class.java, arrayOf(EXTRA_TYPE to type, EXTRA_ID to id))
        }
    }
}
