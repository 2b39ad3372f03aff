/*
 * Reports a changed price for the fee item at a fixed position by posting
 * `EVENTBUS_BILL_ITEM_CHANGED` on the default EventBus. The position goes as a string and the
 * amount as the given Float.
 */
package com.brarato.ui.form.create

import androidx.core.os.bundleOf
import com.brarato.enumpackage.EventBusEnum
import com.brarato.service.entity.ActivityEvent
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class BillItemChangedConsumer(private val position: Int) : Consumer<Float> {
    override fun accept(price: Float) {
        EventBus.getDefault().post(
            ActivityEvent(
                EventBusEnum.EVENTBUS_BILL_ITEM_CHANGED,
                bundleOf(
                    "position" to position.toString(),
                    "amount" to price
                )
            )
        )
    }
}
