/*
 * Shows the details of one cold-water, hot-water or electric meter and lets the user recharge it
 * or request a fresh reading. The meter id and type come from the intent extras "meterId" and
 * "rechargeType", and every request is chosen by that type. onCreate wires the bottom buttons
 * first and then fetches the meter info. That fetch's callback stores meterValueId, passes the
 * price to the recharge popup, sets the toolbar title and rebuilds the read-only form. A
 * successful reading fetches the info again, so the form refreshes. onDestroy releases the form
 * and dismisses any popup.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.enumpackage.DeviceTypeEnum.DEVICE_TYPE_ELECTRIC
import com.brarato.enumpackage.DeviceTypeEnum.DEVICE_TYPE_HOT_WATER
import com.brarato.enumpackage.DeviceTypeEnum.DEVICE_TYPE_WATER
import com.brarato.ext.hasPermission
import com.brarato.form.helper.Form
import com.brarato.form.model.TextElement
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.ui.widget.popupwindow.PopRechargeType
import com.brarato.service.entity.response.MeterConvergeInfoResponse
import com.brarato.ui.form.ActionTipElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.widget.BottomButton
import org.jetbrains.anko.startActivity

/**
 * 物联网设备 智能水电表
 */
class DeviceDetailActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_device_detail
    private val meterId: Int by lazy {
        // Falls back to 0 when the extra is absent.
        intent.getIntExtra("meterId", 0)
    }

    private val typeEnum: DeviceTypeEnum by lazy {
        // The extra must hold a DeviceTypeEnum. If it is missing, the cast throws on first access.
        intent.getSerializableExtra("rechargeType") as DeviceTypeEnum
    }

    private val form: Form by lazy {
        // Lazy, so the RecyclerView is looked up after the layout from buildView is in place.
        Form(this, findViewById<RecyclerView>(R.id.recyclerView))
    }


    /**
     * Stays null until a meter-info response supplies it. reading() will not send a request while
     * it is null.
     */
    private var meterValueId: Long? = null

    /* --- 充值 --- */
    private val rechargePop: PopRechargeType by lazy {
        // getMeterInfo's callback pushes the unit price into this popup each time the info
        // arrives.
        PopRechargeType(typeEnum, meterId)
    }
    /**
     * Kept only so onDestroy can dismiss it.
     */
    private var rechargePopupWindow: PopupWindow? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBottomView()
        getMeterInfo()
    }

    private fun initBottomView() {
        findViewById<BottomButton>(R.id.bottomBtn).mainButton?.setOnClickListener { showRecharge() }
        findViewById<BottomButton>(R.id.bottomBtn).subButton?.setOnClickListener {
            // The sub button opens the recharge history. The type is passed under the key
            // "recorderType", not "rechargeType".
            startActivity<RechargeRecordActivity>(
                    "meterId" to meterId,
                    "recorderType" to typeEnum
            )
        }
    }


    private fun showRecharge() {
        // Each meter type checks its own permission code and passes its own no-permission tip
        // resource. The block runs the popup. Any other type, such as the lock, falls to else and
        // nothing opens.
        when (typeEnum) {
            DEVICE_TYPE_WATER -> {
                hasPermission("WATERMETER_C",
                        R.string.tip_no_charge_cold_water_permission) {
                    showReChargePop()
                }
            }
            DEVICE_TYPE_HOT_WATER -> {
                hasPermission("HOTWATERMETER_C",
                        R.string.tip_no_charge_hot_water_permission) {
                    showReChargePop()
                }
            }
            DEVICE_TYPE_ELECTRIC -> {
                hasPermission("ELEMETER_C",
                        R.string.tip_no_charge_ele_permission) {
                    showReChargePop()
                }
            }
            else -> {
            }
        }
    }

    private fun showReChargePop() {
        // Opens the popup full screen, centred over the toolbar with no offset, and keeps the
        // returned window for onDestroy.
        rechargePopupWindow = PopupWindowManager.getInstance()
                .showPop(rechargePop, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, findViewById<Toolbar>(R.id.toolbar),
                        Gravity.CENTER, 0, 0)
    }

    internal fun getMeterInfo() {
        Net.rxRetrofit.create(DeviceService::class.java)
                .run {
                    // Picks the endpoint by type. For other types the block yields null, so
                    // ?.enqueue is skipped and no request is sent.
                    when (typeEnum) {
                        DEVICE_TYPE_WATER -> codeWaterMeterInfo(meterId)
                        DEVICE_TYPE_HOT_WATER -> hotWaterMeterInfo(meterId)
                        DEVICE_TYPE_ELECTRIC -> eleMeterInfo(meterId)
                        else -> null
                    }
                }?.enqueue(this) {
                    meterValueId = it.meterValueId
                    rechargePop.setUnitPrice(it.price)
                    setToolbar(it.addressFull)
                    fillMeterInfo(it)
                }
    }

    /**
     * Labels and units depend on isElectric. For example, an electric meterScale of 12.5 shows as
     * "12.5度", and a water meter uses "吨".
     */
    private fun fillMeterInfo(r: MeterConvergeInfoResponse) {
        val isElectric = typeEnum == DEVICE_TYPE_ELECTRIC
        val elements = mutableListOf<Any>()
        elements.run {
            add(DividerElement.gap())
            add(TextElement.createInstance(null).setTitle("租客姓名").setValue(r.flatmateName).disable(true))
            add(TextElement.createInstance(null).setTitle("租客手机号码").setValue(r.flatmatePhone).disable(true))
            add(TextElement.createInstance(null).setTitle("设备编号").setValue(r.sequenceId).disable(true))
            add(TextElement.createInstance(null).setTitle("设备标识").setValue(r.uuid).disable(true))
            // The current-reading row carries an action tip that calls reading().
            add(ActionTipElement().actionTip {
                reading()
            }.setTitle(if (isElectric) "当前度数" else "当前吨数")
                    .setValue("${r.meterScale}${if (isElectric) "度" else "吨"}")
                    .disable(true)
                    .setDecoration(false))
            add(TxtElement.lightTitle("读表数据可能会有延时，具体由设备方提供。"))
            add(TextElement.createInstance(null)
                    .setTitle(if (isElectric) "电价" else "水价")
                    .setValue("${r.price}${if (isElectric) "元/度" else "元/吨"}")
                    .disable(true))
            add(TextElement.createInstance(null)
                    .setTitle("付费模式")
                    .setValue(r.prePaymentStr)
                    .disable(true))
            add(TextElement.createInstance(null)
                    .setTitle(if (isElectric) "租客电费余额" else "租客水费余额")
                    .setValue("${r.flatmateBalance}元")
                    .disable(true))
            add(TextElement.createInstance(null).setTitle("状态").setValue(r.tripStateStr).disable(true).setDecoration(false))
        }

        // Each call builds the full element list again and hands it to replaceElements, so a
        // refetch after a reading redraws the form from new elements.
        form.replaceElements(elements)
    }

    /* 读表 */
    private fun reading() {
        // Shows a short toast and stops when the info response gave no meterValueId.
        if (meterValueId == null) {
            Toast.makeText(this, "当前仪表不支持读表扣费", Toast.LENGTH_SHORT).show()
            return
        }
        Net.rxRetrofit.create(DeviceService::class.java)
                .run {
                    // Uses the same type dispatch as getMeterInfo, but keyed by meterValueId
                    // instead of meterId.
                    when (typeEnum) {
                        DEVICE_TYPE_WATER -> readingColdWater(meterValueId!!)
                        DEVICE_TYPE_HOT_WATER -> readingHotWater(meterValueId!!)
                        DEVICE_TYPE_ELECTRIC -> readingElectric(meterValueId!!)
                        else -> null
                    }
                }
                ?.enqueue(this) {
                    // Fetches the info again after a reading succeeds, so the form shows the
                    // updated scale and balance.
                    getMeterInfo()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the form, then dismisses the recharge popup if one was shown.
        form.onDestroy()
        rechargePopupWindow?.dismiss()
    }

}
