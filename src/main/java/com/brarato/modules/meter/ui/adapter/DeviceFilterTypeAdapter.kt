/*
 * Drives a list of filter rows, one per DeviceFilterBean, where each row is a three-way RadioGroup
 * (all, on, off) that reflects and updates a stored filter choice. In convert, the row first reads
 * the stored choice into the radio buttons, then attaches a listener that routes a tap through
 * choiceAll, choiceOn or choiceOff. The route depends on the row position and the device type.
 * Each check method stores a code (0 for all, 1 for on, 2 for off) in a pref-backed field and
 * posts a matching event on Bus with a DeviceState. Row 0 always uses the connection filter, which
 * all device types share, and row 1 uses the filter for its own device type.
 */
package com.brarato.modules.meter.ui.adapter

import android.widget.RadioGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.Bus
import com.brarato.base.utils.pref
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.modules.meter.service.ConnectEvent
import com.brarato.modules.meter.service.DeviceState
import com.brarato.modules.meter.service.ElecEvent
import com.brarato.modules.meter.service.LowPowerEvent
import com.brarato.modules.meter.service.WaterEvent
import com.brarato.modules.meter.service.WaterHotEvent
import com.brarato.service.entity.DeviceFilterBean

/**
 * The adapter binds rows with BaseQuickAdapter using item_device_filter_layout, so every row has
 * rb_all, rb_on and rb_off inside rg_status.
 */
class DeviceFilterTypeAdapter(data: List<DeviceFilterBean>) : BaseQuickAdapter<DeviceFilterBean, BaseViewHolder>(R.layout.item_device_filter_layout, data) {

    /**
     * These fields are delegated to pref with a default of 0, so a row with no stored choice shows
     * rb_all checked. connectOn is shared by position 0 of every device type, so a change there
     * shows up in any type's connection row.
     */
    private var connectOn: Int by pref(0)
    private var lowPowerOn: Int by pref(0)
    /**
     * eletOn holds the code for electric devices at row 1, waterOn for water, waterHotOn for hot
     * water, and lowPowerOn for locks.
     */
    private var eletOn: Int by pref(0)
    private var waterOn: Int by pref(0)
    private var waterHotOn: Int by pref(0)

    override fun convert(helper: BaseViewHolder, item: DeviceFilterBean) {
        // The position is captured at bind time and reused inside the listener below to decide
        // which filter the tap changes.
        val position = helper.adapterPosition
        val rg = helper.getView<RadioGroup>(R.id.rg_status)
        // The old listener is removed before the setChecked calls below. Otherwise, restoring the
        // stored state would fire the listener, rewrite the field and post a Bus event on every
        // bind.
        rg.setOnCheckedChangeListener(null)
        helper.setText(com.brarato.jinxiu.R.id.tv_status, item.title)
                .setText(R.id.rb_on, item.rbOn)
                .setText(R.id.rb_off, item.rbOff)


        // If the item has no device type, no button is set here, and the group keeps whatever
        // state the recycled view already had.
        item.deviceTypeEnum?.let {
            when (it) {
                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> {
                    // Only positions 0 and 1 are handled, so any row at position 2 or later gets
                    // no stored state applied.
                    when (position) {
                        0 -> {
                            helper.setChecked(R.id.rb_all, connectOn == 0)
                            helper.setChecked(R.id.rb_on, connectOn == 1)
                            helper.setChecked(R.id.rb_off, connectOn == 2)
                        }
                        1 -> {
                            helper.setChecked(R.id.rb_all, eletOn == 0)
                            helper.setChecked(R.id.rb_on, eletOn == 1)
                            helper.setChecked(R.id.rb_off, eletOn == 2)
                        }
                    }
                }
                DeviceTypeEnum.DEVICE_TYPE_WATER -> {
                    when (position) {
                        0 -> {
                            helper.setChecked(R.id.rb_all, connectOn == 0)
                            helper.setChecked(R.id.rb_on, connectOn == 1)
                            helper.setChecked(R.id.rb_off, connectOn == 2)
                        }
                        1 -> {
                            helper.setChecked(R.id.rb_all, waterOn == 0)
                            helper.setChecked(R.id.rb_on, waterOn == 1)
                            helper.setChecked(R.id.rb_off, waterOn == 2)
                        }
                    }
                }
                DeviceTypeEnum.DEVICE_TYPE_LOCK -> {
                    when (position) {
                        0 -> {
                            helper.setChecked(R.id.rb_all, connectOn == 0)
                            helper.setChecked(R.id.rb_on, connectOn == 1)
                            helper.setChecked(R.id.rb_off, connectOn == 2)
                        }
                        1 -> {
                            helper.setChecked(R.id.rb_all, lowPowerOn == 0)
                            helper.setChecked(R.id.rb_on, lowPowerOn == 1)
                            helper.setChecked(R.id.rb_off, lowPowerOn == 2)
                        }
                    }
                }
                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> {
                    when (position) {
                        0 -> {
                            helper.setChecked(R.id.rb_all, connectOn == 0)
                            helper.setChecked(R.id.rb_on, connectOn == 1)
                            helper.setChecked(R.id.rb_off, connectOn == 2)
                        }
                        1 -> {
                            helper.setChecked(R.id.rb_all, waterHotOn == 0)
                            helper.setChecked(R.id.rb_on, waterHotOn == 1)
                            helper.setChecked(R.id.rb_off, waterHotOn == 2)
                        }
                    }
                }
            }
            // Unit makes the lambda end in a plain value, so the when above is used as a statement
            // and does not have to cover every case.
            Unit
        }
        // For example, when the user taps rb_off on a water row at position 1,
        // choiceOff(DEVICE_TYPE_WATER, 1) reaches checkWaterOff. That sets waterOn to 2 and posts
        // WaterEvent(OFF). The next bind then checks rb_off because waterOn == 2.
        rg.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_off -> choiceOff(item.deviceTypeEnum, position)
                R.id.rb_on -> choiceOn(item.deviceTypeEnum, position)
                R.id.rb_all -> choiceAll(item.deviceTypeEnum, position)

            }
        }
    }

    /**
     * 选择全部
     */
    private fun choiceAll(it: DeviceTypeEnum, position: Int) {
        // Position 0 ignores the device type and always resets the shared connection filter.
        when (position) {
            0 -> {
                checkConnectAll()
            }
            // At position 1 the device type picks which filter to reset. Any other position does
            // nothing.
            1 -> when (it) {
                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> checkEleAll()

                DeviceTypeEnum.DEVICE_TYPE_LOCK -> checkLowPowerAll()

                DeviceTypeEnum.DEVICE_TYPE_WATER -> checkWaterAll()
                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> checkWaterHotAll()
            }
        }
    }

    /**
     * 选择开
     */
    private fun choiceOn(it: DeviceTypeEnum, position: Int) {
        when (position) {
            0 -> checkConnectOn()
            1 -> when (it) {
                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> checkEleOn()
                DeviceTypeEnum.DEVICE_TYPE_LOCK -> checkLowPowerOn()
                DeviceTypeEnum.DEVICE_TYPE_WATER -> checkWaterOn()
                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> checkWaterHotOn()
            }
        }
    }

    /**
     * 选择关
     */
    private fun choiceOff(it: DeviceTypeEnum, position: Int) {
        when (position) {
            0 -> checkConnectOff()
            1 -> when (it) {
                DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> checkEleOff()
                DeviceTypeEnum.DEVICE_TYPE_LOCK -> checkLowPowerOff()
                DeviceTypeEnum.DEVICE_TYPE_WATER -> checkWaterOff()
                DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> checkWaterHotOff()
            }
        }
    }

    /**
     * 选择全部
     */
    private fun checkConnectAll() {
        // Each check method writes the field before sending the event, so the stored code already
        // matches the event when a receiver handles it.
        connectOn = 0
        Bus.send(ConnectEvent(DeviceState.ALL))
    }

    /**
     * 连接-开
     */
    private fun checkConnectOn() {
        connectOn = 1
        Bus.send(ConnectEvent(DeviceState.ON))
    }

    /**
     * 连接-关
     */
    private fun checkConnectOff() {
        connectOn = 2
        Bus.send(ConnectEvent(DeviceState.OFF))
    }

    /**
     * 电-全部
     */
    private fun checkEleAll() {
        // Each device-type method follows the same pattern: it sets its own field to 0, 1 or 2 and
        // sends its own event class with ALL, ON or OFF.
        eletOn = 0
        Bus.send(ElecEvent(DeviceState.ALL))
    }

    /**
     * 电-开
     */
    private fun checkEleOn() {
        eletOn = 1
        Bus.send(ElecEvent(DeviceState.ON))
    }

    /**
     * 电-关
     */
    private fun checkEleOff() {
        eletOn = 2
        Bus.send(ElecEvent(DeviceState.OFF))
    }

    /**
     * 水-全部
     */
    private fun checkWaterAll() {
        waterOn = 0
        Bus.send(WaterEvent(DeviceState.ALL))
    }

    /**
     * 水-开
     */
    private fun checkWaterOn() {
        waterOn = 1
        Bus.send(WaterEvent(DeviceState.ON))
    }

    /**
     * 水-关
     */
    private fun checkWaterOff() {
        waterOn = 2
        Bus.send(WaterEvent(DeviceState.OFF))
    }

    /**
     * 低电-全部
     */
    private fun checkLowPowerAll() {
        // Lock rows at position 1 use the low-power filter, so the lock type maps to lowPowerOn
        // and LowPowerEvent.
        lowPowerOn = 0
        Bus.send(LowPowerEvent(DeviceState.ALL))
    }

    /**
     * 低电-开
     */
    private fun checkLowPowerOn() {
        lowPowerOn = 1
        Bus.send(LowPowerEvent(DeviceState.ON))
    }

    /**
     * 低电-关
     */
    private fun checkLowPowerOff() {
        lowPowerOn = 2
        Bus.send(LowPowerEvent(DeviceState.OFF))
    }

    /**
     * 热水-全部
     */
    private fun checkWaterHotAll() {
        // Hot water uses its own field and event, kept apart from the cold-water waterOn and
        // WaterEvent.
        waterHotOn = 0
        Bus.send(WaterHotEvent(DeviceState.ALL))
    }

    /**
     * 热水-开
     */
    private fun checkWaterHotOn() {
        waterHotOn = 1
        Bus.send(WaterHotEvent(DeviceState.ON))
    }

    /**
     * 热水-关
     */
    private fun checkWaterHotOff() {
        // Code 2 maps to DeviceState.OFF here, the same code that makes convert check rb_off for
        // hot-water rows.
        waterHotOn = 2
        Bus.send(WaterHotEvent(DeviceState.OFF))
    }
}
