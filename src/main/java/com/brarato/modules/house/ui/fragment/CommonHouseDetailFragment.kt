/*
 * Second step of the flow. It shows shared-area fields built according to the entire-rent flag. On
 * next, it merges its own values with the address values from the first step. For an entire
 * rental, the merged map goes to the room step. Otherwise it is posted on EventBus as the
 * creation-complete event, which ends the flow here.
 */
package com.brarato.modules.house.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.core.os.bundleOf

import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.create.CommHouseDetailForm

import org.greenrobot.eventbus.EventBus

class CommonHouseDetailFragment : BaseCreateHouseFragment() {

    private val isEntireRent by lazy { arguments?.getBoolean("isEntireRent") ?: false }

    /**
     * Address-step values passed in through newInstance.
     */
    private val value by lazy { arguments?.getSerializable("value") as Map<String, Any> }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CommHouseDetailForm.create(form, isEntireRent)
    }

    companion object {
        fun newInstance(isEntireRent: Boolean, value: Map<String, Any>): CommonHouseDetailFragment {
            return CommonHouseDetailFragment().apply {
                arguments = bundleOf(
                        "isEntireRent" to isEntireRent,
                        "value" to value)
            }
        }
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // Drops the close action the base class added, leaving the confirming back arrow as the
        // exit.
        titleBar.removeAllActions()
        titleBar.setTitle("公共区域")
    }

    override fun setNextButton(btnNext: Button) {
        // Only non-entire rentals finish on this step, so the label names the final action.
        btnNext.text = if (isEntireRent) "下一步" else "创建房源"
    }

    override fun onNext() {
        if (form.extIsNotValid()) {
            return
        }
        val value: HashMap<String, Any> = form.getValues(false)

        value?.let {
            // The earlier step's values are put in after this form's own, so on a shared key the
            // address value wins.
            value.putAll(this.value)
        }
        if (isEntireRent) {
            start(RoomDetailFragment.newInstance(value))
        } else {
            EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE, value))
        }
    }
}
