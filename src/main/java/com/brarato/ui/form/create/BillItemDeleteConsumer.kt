/*
 * Reports a deleted fee item by posting `EVENTBUS_BILL_ITEM_DELETE` on the default EventBus. It
 * sends the position given at construction as a string and the element's price as the amount. The
 * amount is null when the element holds no value.
 */
package com.brarato.ui.form.create

import androidx.core.os.bundleOf
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.model.Element
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.model.FeeItem
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class BillItemDeleteConsumer(private val position: Int) : Consumer<Element<FeeItem>> {
    override fun accept(element: Element<FeeItem>) {
        EventBus.getDefault().post(
            ActivityEvent(
                EventBusEnum.EVENTBUS_BILL_ITEM_DELETE,
                bundleOf(
                    "position" to position.toString(),
                    "amount" to element.value?.price
                )
            )
        )
    }
}
