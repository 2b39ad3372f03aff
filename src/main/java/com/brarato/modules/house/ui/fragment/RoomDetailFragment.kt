/*
 * Last step, used only for entire rentals. It shows room fields. On next, it adds their values to
 * the map carried through the earlier steps and posts the complete map as the creation-complete
 * event on EventBus.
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
import com.brarato.ui.form.create.RoomDetailForm

import org.greenrobot.eventbus.EventBus

class RoomDetailFragment : BaseCreateHouseFragment() {

    /**
     * Rebuilds a mutable map from the serialized argument. If the argument is not a map, or a key
     * is not a String, or a value is null, the failure is caught and the map starts empty.
     */
    private val value by lazy {

        val mutableMapOf = hashMapOf<String, Any>()
        val map: Map<String, Any>? = arguments?.getSerializable("value")?.let {
            if (it !is Map<*, *>) return@let null
            try {
                it.map { e -> e.key as String to e.value as Any }.toMap()
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        map?.let {
            mutableMapOf.putAll(it)
        }

        mutableMapOf
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RoomDetailForm.create(form)
    }

    companion object {
        fun newInstance(map: HashMap<String, @JvmSuppressWildcards Any>): RoomDetailFragment {
            return RoomDetailFragment().apply {
                arguments = bundleOf("value" to map)
            }
        }
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // Removes the inherited close action; the back arrow still confirms before popping.
        titleBar.removeAllActions()
        titleBar.setTitle("房间详情")
    }

    override fun setNextButton(btnNext: Button) {
        btnNext.text = "创建房源"
    }

    override fun onNext() {
        if (form.extIsNotValid()) {
            return
        }
        val values: MutableMap<String, Any> = form.getValues(false)

        // Room values are added last, so they replace values from earlier steps on any shared key.
        value.putAll(values)

        EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CREATE_HOUSE_COMPLETE, value))
    }
}
