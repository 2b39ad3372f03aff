/*
 * Opens bills 101 to 103 on the native bill detail screen, as the contract's Flutter bill list
 * would, and follows each action the screen offers. Each test logs in and opens a detail through
 * detail, then works through the detail list's rows, its toolbar texts, the more popup, the
 * dialogs, and the screens those lead to. It checks the outcome twice: in the server's stored
 * bills, payments and files, and in the texts the detail list shows once it is back on top. Bill
 * 101 is a rent bill of 4700 due 2026-12-20; bills 102 and 103 are refunds to pay.
 */
package com.brarato.modules.billcenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.modules.RemarkActivity
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity
import com.brarato.modules.billcenter.ui.activity.BillReceivablesActivity
import com.brarato.modules.billcenter.ui.activity.BillRefundActivity
import com.brarato.service.image.UriImage
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity
import com.brarato.tools.Host
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.brarato.tools.Person
import com.brarato.tools.Person.click
import com.brarato.tools.Person.laidOut
import com.brarato.tools.Person.rows
import com.brarato.tools.Person.texts
import com.brarato.ui.widget.PayBarCodeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A bill's detail as the contract's bill list (a Flutter page) opens it, and what it leads to. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp-mdpi")
class BillDetailTest : BillCase() {

    /**
     * Logs in before opening, so any later openNative in the same test reuses the session without
     * logging in again.
     */
    private fun detail(id: Int): BillDetailActivity {
        Person.login()
        return Person.openNative("paymentId" to id)
    }

    /**
     * The list is returned only once laidOut has run, so the texts and rows read from it belong to
     * views that have been laid out.
     */
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView).laidOut()

    @Test
    fun aBillShowsItsItemsItsRemarkIsEditedAndProofPicturesAreSaved() {
        val detail = detail(101)
        val shown = detail.list().texts()
        // The shown texts serve as the failure message, so a missing text can be told from a
        // changed one.
        assertTrue(shown.toString(), shown.containsAll(listOf("租金·李娜", "+4,700.00", "待结清", "账单明细", "水电费")))

        detail.click("编辑")
        val remark = Person.top<RemarkActivity>()
        remark.findViewById<EditText>(R.id.remarkTxt).setText("月底前付清")
        remark.findViewById<View>(R.id.saveBtn).performClick()
        Person.until("remark saved") { bill(101)["remark"].asString == "月底前付清" }
        // The check also requires the detail to be on top again, since the remark screen closes
        // only after saving.
        Person.until("remark shown") { Host.topActivity() === detail && detail.list().texts().contains("月底前付清") }

        // The proof pictures sit in their own RecyclerView nested inside the 附件照片 row, and the
        // first of its rows opens the picker.
        val photos = detail.list().rows().first { it.texts().contains("附件照片") }.findViewById<RecyclerView>(R.id.recyclerView).rows()
        photos[0].performClick()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "proof.png")
        // An 8×8 PNG is written to the cache so the returned URI points to a real file that can be
        // uploaded.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the preview page closes with the picture picked (the gallery is another app)
        Person.top<ImagePreviewActivity>().run {
            // The preview's result carries the picked picture as a UriImage list under "images",
            // which is how the detail receives it when the preview finishes.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("images", arrayListOf(UriImage(Uri.fromFile(file)))))
            finish()
        }
        Person.until("proof saved") { bill(101)["enclosure"].asString.contains("url") }
        // Exactly one file reached the server, which means the single picked picture was uploaded
        // once.
        assertEquals(1, server.files.size)
    }

    @Test
    fun aPaymentReceivedInFullSettlesTheBillAndItsReceiptIsPrinted() {
        val detail = detail(101)
        detail.click("收款")
        val receive = Person.top<BillReceivablesActivity>()
        // The list's result is not used; the call only makes the list lay out before next is
        // tapped.
        receive.list()
        receive.findViewById<View>(R.id.btn_next).performClick()
        Person.until("bill settled") { bill(101)["status"].asInt == 1 }
        // single() also checks that exactly one payment was recorded, and its amount is the full
        // 4700, which settles the bill.
        assertEquals(4700.0, server.data.getAsJsonArray("billPays").single().asJsonObject["amount"].asDouble, 0.0)

        // a paid bill of a contract goes on to the contract's binding (a Flutter page); back from it
        Person.top<BoostFlutterActivity>().onBackPressed()
        Person.until("back on the detail") { Host.topActivity() === detail }
        Person.until("settled shown") { detail.list().texts().contains("已结清") }
        // the paired printer gets the bill's items with their periods, its totals and due date
        detail.click("打印")
        // The wait ends once the due-date line has been printed, and the full receipt is then
        // checked.
        Person.until("receipt printed") { Host.printedLines().any { it.startsWith("应收款日") } }
        // Items are printed numbered with their amounts (4500 + 200 = 4700), followed by the
        // cycle, the totals and the due date.
        assertTrue(Host.printedLines().toString(), Host.printedLines().containsAll(listOf("收租单", "客户：李娜", "1 租金    4500", "2 水电费    200",
            "2026-12-01 至 2026-12-31", "应收总额：4700", "已收总额：4700", "应收款日：2026-12-20")))
    }

    @Test
    fun aDepositRefundAndABookingRefundArePaidOut() {
        detail(102)
        // Bill 102 is a deposit refund of 4500 and bill 103 a booking refund of 1000; each pays
        // out its whole amount.
        for ((id, amount) in listOf(102 to 4500.0, 103 to 1000.0)) {
            // Each refund opens its own detail, so bill 102's detail is opened a second time here.
            Person.openNative<BillDetailActivity>("paymentId" to id).click("付款")
            val refund = Person.top<BillRefundActivity>()
            refund.list()
            refund.findViewById<View>(R.id.btn_next).performClick()
            Person.until("refund $id paid") { bill(id)["status"].asInt == 1 }
            // The paid-out amount is stored as recePayment on the bill's first record.
            assertEquals(amount, bill(id).getAsJsonArray("recordList")[0].asJsonObject["recePayment"].asDouble, 0.0)
        }
    }

    @Test
    fun theMoreMenuChangesTheDueDateAndVoidsTheBill() {
        val detail = detail(101)
        fun menu(item: String) {
            detail.click("更多")
            // The more menu is a popup window, so its item is tapped in the latest popup's content
            // view.
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.click(item)
            Host.settle(200)
        }
        menu("修改应支付日")
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog starts from the bill's current due date.
        assertEquals("2026-12-20", dialog.findViewById<TextView>(R.id.dateTxt).text.toString())
        dialog.findViewById<TextView>(R.id.dateTxt).text = "2027-01-05"
        dialog.findViewById<View>(R.id.positiveBtn).performClick()
        Person.until("due date changed") { bill(101)["deadLine"].asString == "2027-01-05" }

        menu("账单作废")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn).performClick()
        // After voiding, the stored status becomes 6.
        Person.until("bill void") { bill(101)["status"].asInt == 6 }
        Person.until("void shown") { detail.list().texts().containsAll(listOf("已作废", "作废信息", "张伟")) }
    }

    @Test
    fun theCompanysPaymentCodeShowsForABillToCollect() {
        detail(101).click("收款码")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PayBarCodeDialog && dialog.isShowing)
        val code = dialog.findViewById<ImageView>(R.id.img_pay_code)
        // The code counts as loaded once the image holds a bitmap 200 pixels wide.
        Person.until("code loaded") { (code.drawable as? BitmapDrawable)?.bitmap?.width == 200 }
        dialog.findViewById<View>(R.id.cancelBtn).performClick()
        assertTrue(!dialog.isShowing)
    }
}
