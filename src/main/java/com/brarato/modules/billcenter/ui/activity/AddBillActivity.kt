/*
 * Lets the user add bills to a contract. On create it fetches the contract's bill cycles, builds
 * the form from them and inserts a fee-item row at the position of the prList element. Each price
 * change on that row is posted over EventBus and received back by this activity, which keeps the
 * latest amount per row in mapFeeItem and rewrites the total label. On finish the form is
 * validated, each "bill_" fee item becomes a typeId/amount map under prList, and the bills are
 * submitted. Success shows a toast, notifies Flutter to refresh the bill list and closes the
 * screen.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.getInt
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.entity.response.BillCycleResponse
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.create.AddBillForm
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.FeeItemRule

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddBillActivity : BaseActivity() {
    override fun buildView(): Int {
        return R.layout.activity_add_bill
    }

    /**
     * Read on first access from the launching intent, with 0 as the default. The same value is
     * used to fetch cycles and is sent with the submitted bills.
     */
    internal val contractId by lazy {
        intent.getInt("contractId", 0)
    }

    private lateinit var form: Form

    /**
     * Latest amount per fee row, keyed by the row id carried in events (for example "d3"). The
     * shown total is the sum of these values, so a row whose price never changed adds nothing.
     */
    private val mapFeeItem: MutableMap<String, Float> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the form is built so that price-change events from fee rows reach
        // onEventMainThread. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        initTitle()

        form = Form(context, findViewById<RecyclerView>(R.id.recyclerView))
        //账单周期
        getBillCycle()
    }

    private fun initTitle() {
        setToolbar("添加账单")

        findViewById<Button>(R.id.btn_finish).setOnClickListener {
            if (form.extIsNotValid()) return@setOnClickListener

            val values = form.getValues(false);
            values["contractId"] = contractId
            val list: MutableList<Any?> = ArrayList()

            // Only keys starting with "bill_" are fee rows. Each is cast to FeeItem and reduced to
            // {typeId: type.ID, amount: price}; for example, type ID 2 with price 150 becomes
            // {typeId=2, amount=150}. The raw bill_ entries stay in values beside prList.
            values.forEach { (key, value) ->
                if (key.startsWith("bill_")) {
                    value as FeeItem
                    val map = HashMap<String, Any?>()
                    map["typeId"] = value.type.ID;
                    map["amount"] = value.price
                    list.add(map)
                }

            }
            values["prList"] = list
            loading {
                // addBillsSucceed follows the call in the same block, so it runs only if addBills
                // returns without throwing.
                Net.jsonRetrofit.create(BillService::class.java).addBills(values)
                addBillsSucceed()
            }
        }

    }


    internal fun addBillsSucceed() {
        toast("添加成功")
        notifyFlutter(NotificationKey.UpdateBillList)
        finish()
    }

    private fun getBillCycle() {
        loading {
            // initForm needs the cycles, so the form is built only after this response arrives.
            val response = Net.jsonRetrofit.create(BillService::class.java).getBillCycle(contractId)
            initForm(response.data)
        }
    }


    /**
     * 初始化Form
     */
    private fun initForm(cycles: List<BillCycleResponse>) {
        AddBillForm.create(form, cycles)
        // The row name embeds the prList index: index 3 gives "bill_d3", which matches the "bill_"
        // prefix read on submit, while events use "d3" as the key.
        val elementPosition = form.elementPosition("prList")
        val list = UserManager.accounts()
        form.insertElement(
            elementPosition, FeeItemElement.createElement("bill_d$elementPosition")
                .onPriceChange(object : Consumer<Float> {
                    override fun accept(t: Float?) {
                        Log.e("wsl", "d$elementPosition price changed");
                        // The handler does not change the total itself; it posts an event, and
                        // onEventMainThread updates mapFeeItem and the label. A null price is sent
                        // as null, and getFloat later reads it as 0.
                        EventBus.getDefault().post(
                            ActivityEvent(
                                EventBusEnum.EVENTBUS_BILL_ITEM_CHANGED,
                                bundleOf("position" to "d$elementPosition", "amount" to t)
                            )
                        )
                    }

                })
                .setOptions(list)
                .setHint("必填")
                .setCanDelete(false)
                .setOptions(list)
                .setValue(
                    FeeItem(0, list[0], null)
                )
                .addRule(FeeItemRule(0f, "费用金额需大于0", "请填写费用金额"))
        )

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        // Expects the event object to be a Bundle; getFloat gives 0 when amount is missing or
        // null.
        val bundle = event!!.`object` as Bundle
        val position = bundle.getString("position")
        val amount = bundle.getFloat("amount")
        Log.e("wsl", "position: " + position)
        Log.e("wsl", "amount " + amount)
        when (event.message) {
            EventBusEnum.EVENTBUS_BILL_ITEM_CHANGED -> {
                position?.let {
                    if (mapFeeItem.containsKey(position)) {
                        mapFeeItem[position] = amount
                    } else {
                        mapFeeItem[position] = amount
                    }
                }

                // The total is recomputed from all rows on each event, so a repeated change to one
                // row replaces its amount instead of adding to it. For example, d3=100 and d4=50.5
                // show "总额：150.5 元".
                var totalAmount = 0.0f
                mapFeeItem.forEach { (key, value) ->
                    totalAmount += value
                }
                val tv = findViewById<TextView>(R.id.tx_bill_amount)
                tv.text = "总额：" + totalAmount + " 元"
            }
            EventBusEnum.EVENTBUS_BILL_ITEM_DELETE -> {
                // Removing the row's entry drops its amount from the recomputed total; an unknown
                // position changes nothing.
                position?.let {
                    if (mapFeeItem.containsKey(position)) {
                        mapFeeItem.remove(position)
                    }
                }
                var totalAmount = 0.0f
                mapFeeItem.forEach { (key, value) ->
                    totalAmount += value
                }
                val tv = findViewById<TextView>(R.id.tx_bill_amount)
                tv.text = "总额：" + totalAmount + " 元"
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
