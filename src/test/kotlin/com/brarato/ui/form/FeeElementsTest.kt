/*
 * Covers bill fee rows, extra fee rows, settlement rows and the balance left by a part payment.
 * Each test taps add rows, types amounts and turns picker wheels. It then checks the validation
 * messages, the texts shown and the values the form hands on. BillEvents is registered on the
 * default EventBus before each test and unregistered after it, so the events posted by bill rows
 * are collected per test and do not carry over into the next one.
 */
package com.brarato.ui.form

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.model.AddElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.rule.Rule
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.response.CycleModel
import com.brarato.ui.form.create.AccountAdder
import com.brarato.ui.form.create.BillFormConsumer
import com.brarato.ui.form.create.FeeConElementAdder
import com.brarato.ui.form.create.FeeOnElementCast
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.rule.CostSettlementRangeRule
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The fee, settlement and balance rows of contracts and bills. */
@RunWith(RobolectricTestRunner::class)
class FeeElementsTest : FormCase() {

    /** The bill events the fee rows post, as "message position amount". */
    class BillEvents {
        /**
         * Each entry is "message position amount"; bundle.get yields null for a missing key, so a
         * delete shows "null" as its amount.
         */
        val seen = mutableListOf<String>()

        @Subscribe
        fun on(event: ActivityEvent) {
            // Assumes every ActivityEvent carries a Bundle; any other object fails with a
            // ClassCastException inside the subscriber.
            val bundle = event.`object` as Bundle
            seen += "${event.message} ${bundle.getString("position")} ${bundle.get("amount")}"
        }
    }

    private val events = BillEvents()

    @Before
    fun listen() = EventBus.getDefault().register(events)

    @After
    fun stop() = EventBus.getDefault().unregister(events)

    /**
     * Sets text only, with no focus change; the rows below react to the text as it changes.
     */
    private fun type(tag: String, id: Int, text: String) {
        row(tag).findViewById<EditText>(id).setText(text)
    }

    @Test
    fun billFeeRowsAreAddedTypedPickedAndDeleted() {
        val accounts = listOf(
            Feature().apply { id = 1; name = "房租" },
            Feature().apply { id = 2; name = "水费" }
        )
        // Each tap on the add row makes BillFormConsumer add a new bill row for one of these
        // accounts to this form.
        val add = AddElement.createElement("prList", AccountAdder(accounts), null).onClick(BillFormConsumer(form))
        form.replaceElements(listOf(add))
        layout()
        row("prList").performClick()
        layout()
        row("prList").performClick()
        layout()
        // New rows are tagged bill_N in the order they are added, and the add row stays last.
        assertEquals(listOf("bill_0", "bill_1", "prList"), form.map { it.tag })
        // the tip shows on the first row added only
        assertEquals("左滑可删除", ShadowToast.getTextOfLatestToast())
        // The second add shows no toast of its own, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("房租", text(row("bill_0"), R.id.typeTxt))
        assertEquals("必填", row("bill_0").findViewById<EditText>(R.id.priceEdt).hint.toString())
        // Both empty rows fail with the same message, one entry per row.
        assertEquals(listOf("请填写费用金额", "请填写费用金额"), form.isValidForm())

        // A zero amount is refused: it must be greater than 0.
        type("bill_0", R.id.priceEdt, "0")
        assertEquals("费用金额需大于0", form.isValidForm()[0])
        type("bill_0", R.id.priceEdt, "150.5")
        // Picking the second account changes the type but keeps the typed price.
        row("bill_0").findViewById<View>(R.id.typeTxt).performClick()
        pick(1)
        assertEquals("水费", text(row("bill_0"), R.id.typeTxt))
        assertEquals("150.5", row("bill_0").findViewById<EditText>(R.id.priceEdt).text.toString())

        row("bill_1").findViewById<View>(R.id.deleteBtn).performClick()
        layout()
        assertEquals(listOf("bill_0", "prList"), form.map { it.tag })
        assertTrue(form.isValidForm().isEmpty())
        // Typing "0" then "150.5" in row 0 posted two change events with their amounts; deleting
        // row 1 posted a delete with no amount.
        assertEquals(
            listOf("EVENTBUS_BILL_ITEM_CHANGED 0 0.0", "EVENTBUS_BILL_ITEM_CHANGED 0 150.5", "EVENTBUS_BILL_ITEM_DELETE 1 null"),
            events.seen
        )
        val fee = form.getValues(false)["bill_0"] as FeeItem
        // Account id 2 is "水费", picked above.
        assertEquals(2, fee.type.ID)
        assertEquals(150.5f, fee.price)
    }

    @Test
    fun extraFeeRowsPickTypeAndCycleAndRefuseAnEmptyAmount() {
        val fees = listOf(CycleModel(21, "物业费"), CycleModel(22, "网费"))
        val cycles = listOf(CycleModel(1, "付1"), CycleModel(13, "随租金付"))
        // The new row starts on the first fee and shows "随租金付", which is the second cycle in the
        // list.
        form.replaceElements(listOf(AddElement.createElement("feeCon", FeeConElementAdder(fees, cycles), FeeOnElementCast)))
        layout()
        row("feeCon").performClick()
        layout()
        assertEquals("物业费", text(row("feeCon_0"), R.id.typeTxt))
        assertEquals("随租金付", text(row("feeCon_0"), R.id.cycleTxt))
        // The message names the row's fee type.
        assertEquals(listOf("请填写物业费金额"), form.isValidForm())
        type("feeCon_0", R.id.feeEdt, "0")
        assertEquals(listOf("物业费需大于0"), form.isValidForm())
        type("feeCon_0", R.id.feeEdt, "88")

        row("feeCon_0").findViewById<View>(R.id.typeTxt).performClick()
        pick(1)
        row("feeCon_0").findViewById<View>(R.id.cycleTxt).performClick()
        pick(0)
        assertEquals("网费", text(row("feeCon_0"), R.id.typeTxt))
        assertEquals("付1", text(row("feeCon_0"), R.id.cycleTxt))
        assertTrue(form.isValidForm().isEmpty())
        val server = (form.getValues(false)["feeCon_0"] as FeeCon).server()
        // After the picks, server() carries fee type 22 ("网费"), cycle 1 ("付1") and the typed 88f.
        assertEquals(listOf<Any?>(22, 1, 88f), listOf(server.feeType, server.feeCycle, server.fee))
    }

    /** A settlement item as a refund bean carries it. */
    class Cost(override var typeId: Int, override var hasPay: Int, override var amount: Double) : CostSettlementElement.Item

    @Test
    fun settlementRowWritesTheTypedAmountIntoItsItemAndRefusesANegativeOne() {
        val item = Cost(3, 1, 200.0)
        var changes = 0
        var deleted = false
        val cost = CostSettlementElement.createInstance("3_dispose", item)
            .setTitleImgId(R.drawable.icon_del_item)
            .setValueImgId(R.drawable.money_add)
            .setMidText(activity.getString(R.string.pay_in))
            .setonTitleDelClick { deleted = true }
            .setEdtValue(-50f)
        cost.valueChange { changes++ }.setTitle("押金").addRule(CostSettlementRangeRule(0f, activity.getString(R.string.rule_cost_money)))
        form.replaceElements(listOf(cost))
        layout()
        assertEquals("收入", text(row("3_dispose"), R.id.midTxt))
        // A whole number is shown without decimals: -50f shows as "-50".
        assertEquals("-50", text(row("3_dispose"), R.id.valueEdt))
        assertEquals(listOf("费用金额不能小于0"), form.isValidForm())

        type("3_dispose", R.id.valueEdt, "120.5")
        // The typed text is written into the item as a Double and read back as a Float through
        // getEdtValue.
        assertEquals(120.5, item.amount, 0.0)
        assertEquals(120.5f, cost.getEdtValue())
        // One typed text causes one valueChange call.
        assertEquals(1, changes)
        assertTrue(form.isValidForm().isEmpty())

        row("3_dispose").findViewById<View>(R.id.titleImg).performClick()
        assertTrue(deleted)
        // Disabling hides the delete image and locks the amount field.
        cost.disable(true)
        layout()
        assertEquals(View.GONE, row("3_dispose").findViewById<ImageView>(R.id.titleImg).visibility)
        assertFalse(row("3_dispose").findViewById<EditText>(R.id.valueEdt).isEnabled)
    }

    @Test
    fun partPaymentLeavesABalanceWhoseHandlingIsPicked() {
        val pay = EditThreeElement.eFloat("7").setValueImgId(R.drawable.money_add).setMidText("+500.00")
        // The full amount due is paid at first, which leaves no balance.
        pay.setValue(500f)
        pay.addRule(Rule.maxFloat(500f, "实际支付金额必须小于等于待处理金额", false)).setTitle("房租")
        val balance = ReceiveElement.createInstance("7_dispose", 7, 500.0, 1, true)
        balance.setTitle("房租")
        // The balance row is hidden while needHidden() returns true; the pay row's tag "7" is
        // passed along with the condition.
        balance.hidden(Condition { balance.needHidden() }, "7")
        // Each pay change sets the remainder on the balance row: 500.0 - 300 = 200.0.
        pay.valueChange { e -> e.value?.let { balance.setMid(500.0 - it) } }
        form.replaceElements(listOf(pay, balance))
        layout()
        assertEquals("500", text(row("7"), R.id.valueEdt))
        assertTrue(balance.isHidden)

        // 600 exceeds the 500 maximum, so the rule's message is returned.
        type("7", R.id.valueEdt, "600")
        assertEquals(listOf("实际支付金额必须小于等于待处理金额"), form.isValidForm())
        type("7", R.id.valueEdt, "300")
        layout()
        assertFalse(balance.isHidden)
        // The remainder shows with two decimals; the default handling is "保留待收".
        assertEquals("200.00", text(row("7_dispose"), R.id.midTxt))
        assertEquals("保留待收", text(row("7_dispose"), R.id.operTxt))

        row("7_dispose").findViewById<TextView>(R.id.operTxt).performClick()
        // The second handling option is "转入下期账单", stored as OPER_NEXT_BILL.
        pick(1)
        assertEquals("转入下期账单", text(row("7_dispose"), R.id.operTxt))
        val item = form.getValues(false)["7_dispose"] as ReceiveElement.Item
        // The id 7 and the payment type 1 come from createInstance; the amount is the 200.0
        // remainder.
        assertEquals(listOf<Any>(7, ReceiveElement.OPER_NEXT_BILL, 200.0, 1), listOf(item.id, item.operType, item.amount, item.paymentType))
        assertEquals(300f, form.getValues(false)["7"])
    }
}
