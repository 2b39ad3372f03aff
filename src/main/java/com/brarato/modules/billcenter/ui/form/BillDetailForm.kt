/*
 * Builds a read-only bill detail screen as a list of form elements and handles its two editable
 * parts. create takes the bill info and its payment records, rebuilds the shared elements list in
 * a fixed order (amount header, details, due summary, completed payments, void info, remark,
 * photos) and hands it to Form, which renders into the RecyclerView. paymentType, stored by
 * create, decides through showImg and showRemark whether photos and remark appear, so create must
 * run before those checks mean anything. Editing the remark opens RemarkActivity and saves the
 * result. Changing photos uploads them and saves their JSON. Both paths then notify Flutter to
 * update the bill list.
 */
package com.brarato.modules.billcenter.ui.form

import android.app.Activity

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.ext.formatNum
import com.brarato.ext.startForResult
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.ff.utils.NotificationKey
import com.brarato.ff.utils.notifyFlutter
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.RemarkActivity
import com.brarato.modules.billcenter.constant.BillStatus
import com.brarato.modules.billcenter.service.api.BillEditApi
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentPaysResponse
import com.brarato.service.image.Image
import com.brarato.service.image.ImageManager
import com.brarato.service.image.ServerImage
import com.brarato.service.image.URLImage
import com.brarato.ui.form.BillParticularsElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.PairElement
import com.brarato.ui.form.TxtElement

import io.reactivex.functions.Consumer

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Owns one Form bound to the given RecyclerView; destroy releases it.
 */
class BillDetailForm(val context: FragmentActivity, recyclerView: RecyclerView) {
    private val form = Form(context, recyclerView)

    /**
     * Reused across create calls and cleared at the start of each, so a rebuild replaces the
     * screen rather than appending to it.
     */
    private val elements = arrayListOf<Element<*>>()

    /**
     * Set by create from info.paymentType and read by showImg and showRemark; it stays 0 until
     * create runs.
     */
    private var paymentType = 0
    /**
     * Set through setOnRefresh and invoked only after a remark is saved, never after a photo
     * upload.
     */
    private var onRefresh: (() -> Unit)? = null

    fun create(info: PaymentInfoResponse, pays: PaymentPaysResponse) {

        // A status of 2 is treated as pending, which selects the remaining amount and the yellow
        // status color.
        val isPending = info.status == 2
        paymentType = info.paymentType

        elements.clear()

        // Joins type name and first name with a middle dot when a first name exists, otherwise
        // shows the type name alone.
        val title = if (info.firstName != null) {
            "${info.typeName}·${info.firstName}"
        } else {
            info.typeName
        }

        // 待收状态显示剩余金额，否则显示账单金额
        val amount = when {
            isPending -> info.leftPayment
            else -> info.payment
        }

        // hasPay 1 gives a plus sign and any other value a minus. For a pending bill with
        // leftPayment 300 and payment 500, the header shows + followed by 300 passed through
        // formatNum.
        val symbol: Char = if (info.hasPay == 1) '+' else '-'
        val amountTxt = "${symbol}${amount.formatNum()}"
        val valueColor = if (isPending) R.color.labelYellow else R.color.fontLight

        elements.add(
            AmountHeadElement()
                .setStatus(BillStatus.getName(info.status), valueColor)
                .setAddress(info.address)
                .setContractVisible(info.contractId != 0)
                .onContractDetail { contractDetail(info.contractId) }
                .setTitle(title)
                .setValue(amountTxt)
        )

        // The order of these calls is the on-screen order, since each one appends to elements.
        addDetailElement(info)
        addBillElements(info)
        addDoneElements(pays)
        addVoidElements(info)

        elements.add(DividerElement.gap())

        //备注
        elements.add(
            TextAreaElement.createInstance("remark")
                .setSubText("编辑")
                .setDrawableEnd(R.drawable.ic_right)
                .setMinLine(3)
                .setMaxLine(3)
                .onAction(object : TextAreaElement.ClickAction {
                    // Tapping the disabled text area is the only way to edit the remark; it routes
                    // to RemarkActivity with the current text.
                    override fun onClick(element: TextAreaElement) {
                        editRemark(info.id, element)
                    }
                })
                .setValue(info.remark)
                .disable(true)
                .hidden(!showRemark())
                .setTitle("账单备注")
        )

        elements.add(DividerElement.gap())

        //附件照片
        val list = ArrayList<URLImage>()
        // A runtime exception from parsing is caught, which leaves the photo list empty. A null
        // enclosure also leaves it empty, and an empty string skips Gson altogether.
        try {
            val enclosure = info.enclosure
            if (enclosure != null) {
                val gson = Gson()
                val urls: ArrayList<URLImage> = if (enclosure.isEmpty()) {
                    ArrayList()
                } else {
                    gson.fromJson<ArrayList<URLImage>>(
                        enclosure,
                        GsonType(ArrayList::class.java, arrayOf(URLImage::class.java))
                    )
                }
                list.addAll(urls)
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        // Photos stay enabled, and each change fires uploadImages with the whole current list, or
        // with an empty list if the value is null.
        elements.add(
            ImageSelectorElement("enclosureImages")
                .setMaxImageSize(9)
                .setTitle("附件照片")
                .setValue(list)
                .disable(false)
                .hidden(!showImg())
                .valueChange(Consumer<Element<List<Image>>> { element ->
                uploadImages(info.id,element.value  ?: arrayListOf())
        }))

        elements.add(DividerElement.bottom())

        // Hands the fully rebuilt list to Form in one call.
        form.replaceElements(elements)
    }

    //账单详情
    private fun addDetailElement(info: PaymentInfoResponse) {
        elements.add(TxtElement.lightTitle("账单明细"))

        info.recordList?.forEach {
            elements.add(BillParticularsElement(it))
        }
        // Removes the decoration under the last element added; with no records that element is the
        // section title.
        elements[elements.size - 1].setDecoration(false)
    }

    //应收/应付列表
    private fun addBillElements(info: PaymentInfoResponse) {
        val totalStr = NumberUtils.formatNum(info.payment) // 总额
        val chargeStr = NumberUtils.formatNum(info.recePayment) // 已收/已付总额
        val txtHearder = if (info.hasPay == 1) "应收" else "应付" // 根据是否支出显示账单标题信息文案
        val txtDone = if (info.hasPay == 1) "已收" else "已付" // 根据是否支出显示已经收付款文案

        elements.add(TxtElement.lightTitle(txtHearder))
        elements.add(DividerElement.space(8f))
        // With hasPay 1 these labels read 应收总额, 已收总额 and 应收款日; otherwise the 应付/已付 forms are used.
        elements.add(PairElement.label("${txtHearder}总额", totalStr))
        elements.add(PairElement.label("${txtDone}总额", chargeStr))
        elements.add(PairElement.label("${txtHearder}款日", info.deadLine))
        elements.add(DividerElement.space(8f))
    }

    //收款、付款列表
    private fun addDoneElements(pays: PaymentPaysResponse) {
        val list = pays.data
        // With no completed payments the whole section is skipped, title included.
        if (list.isNullOrEmpty()) {
            return
        }

        elements.add(TxtElement.lightTitle("已完成"))

        for (it in list) {
            val txtStatus = if (it.hasPay == 1) {
                "收款"
            } else {
                "付款"
            } //根据是否支出显示已经收付款文案

            //待审批状态黄色，其他状态为普通字色
            val valueColorId = if (it.statusStr == "待审批") R.color.labelYellow else R.color.fontLight

            elements.add(DividerElement.space(8f))

            elements.add(PairElement.label("创建时间", it.payDateStr))
            elements.add(PairElement.label("${txtStatus}方式", it.receTypeStr ?: ""))
            elements.add(PairElement.label("${txtStatus}明细", "¥${NumberUtils.formatNum(it.amount)}"))
            elements.add(PairElement.label("审批状态", it.statusStr).setValueColor(valueColorId))

            elements.add(DividerElement.space(8f).setDecoration(true))
        }
        // Clears the separator after the final payment, so separators appear only between entries.
        // The list is non-empty here, so the last element is that payment's closing spacer.
        elements[elements.size - 1].setDecoration(false)
    }

    //作废信息
    private fun addVoidElements(info: PaymentInfoResponse) {
        // Only status 6 adds the void time and operator rows.
        if (info.status == 6) {
            //作废信息
            elements.add(TxtElement.lightTitle("作废信息"))
            elements.add(DividerElement.space(8f))

            elements.add(PairElement.label("作废时间", info.wasteDate))
            elements.add(PairElement.label("操作人", info.operateAccount))

            elements.add(DividerElement.space(8f))
        }
    }

    private fun editRemark(id: Int, element: TextAreaElement) {
        val intent = AnkoInternals.createIntent(
            context, RemarkActivity::class.java, arrayOf(
                "title" to "账单备注",
                "remark" to element.value
            )
        )
        // Only an OK result that carries data saves anything. A cancel leaves the remark
        // unchanged, and a missing extra is saved as an empty string. The element itself is not
        // updated here.
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                val remark = data.getStringExtra("remark")
                updateRemark(id, remark ?: "")
            }
        }
    }

    private fun updateRemark(id: Int, remark: String) {
        // The request, success message, refresh callback and Flutter notification run in sequence,
        // so the message and refresh follow putRemark.
        context.loading {
            val api = Net.jsonRetrofit.create(BillEditApi::class.java)
            api.putRemark(id, mapOf("description" to remark))
            showMsg("保存成功")
            onRefresh?.invoke()
            notifyFlutter(NotificationKey.UpdateBillList)
        }
    }

    /**
     * 上传附件照片并保存到账单
     */
    private fun uploadImages(id: Int, data: List<Image>) {
        context.network {
            // Uploads the full current image list under the bill_proof key, then builds the
            // enclosure from the returned server images.
            val images: List<ServerImage> = ImageManager.uploadAsync("bill_proof", data)

            val enclosure = images.map { image ->
                imgJson(image)
            }

            // The enclosure is sent as a JSON array string such as [{"url":…,"fileName":…}], the
            // same field that create parses as a list.
            val json = Gson().toJsonTree(enclosure).toString()

            val api = Net.jsonRetrofit.create(BillEditApi::class.java)
            api.putImages(id, mapOf("enclosure" to json))

            // Unlike the remark path, no message and no onRefresh call follow.
            notifyFlutter(NotificationKey.UpdateBillList)
        }
    }

    /**
     * Maps the server image's name to the url key, alongside its fileName.
     */
    private fun imgJson(img: ServerImage): JsonObject {
        return JsonObject().apply {
            addProperty("url", img.name)
            addProperty("fileName", img.fileName)
        }
    }

    fun setOnRefresh(onRefresh: () -> Unit) {
        this.onRefresh = onRefresh
    }

    private fun contractDetail(contractId: Int) {
        // The header makes this link visible only for a nonzero contractId.
        context.startFlutter(Page.ContractDetail,
            "id" to contractId
        )

    }

    /**
     * 仅部分账单类型显示附件照片
     */
    fun showImg(): Boolean {
        // Membership check: paymentType 4 shows photos and 3 does not. Before create runs,
        // paymentType is 0, so photos are hidden.
        val types = listOf(1, 2, 4, 5, 11, 12)
        return paymentType in types
    }

    /**
     * 是否显示备注
     */
    fun showRemark(): Boolean = paymentType != 3

    /**
     * Releases the Form when the hosting screen goes away.
     */
    fun destroy() {
        form.onDestroy()
    }
}
