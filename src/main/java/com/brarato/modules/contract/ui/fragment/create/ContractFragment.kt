/*
 * Shared contract form page for new, edited and renewed contracts, chosen by the actionType and
 * isOwner arguments. After the base view setup it wires the preview button and then calls
 * createForm, where subclasses add their elements. Both preview and next first validate the form.
 * Only if it passes do they post its values on the default EventBus, under two different event
 * kinds, so the host activity acts on them rather than this fragment.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.service.entity.ActivityEvent
import org.greenrobot.eventbus.EventBus

/**
 * 合同表单页（新签、修改、续租）：子类在 createForm 中建表单；提交与预览账单把表单值交给宿主 Activity
 */
abstract class ContractFragment : BaseContractFragment() {

    /** 页面参数 */
    val data: Bundle get() = arguments ?: Bundle()

    /** 合同动作，参数 actionType，默认新签 */
    val contractActionEnum: ContractActionEnum
        get() = data.getSerializable("actionType") as? ContractActionEnum ?: ContractActionEnum.ACTION_CREATE

    /** 业主合同 */
    @get:JvmName("isOwnerValue")
    val isOwner: Boolean get() = data.getBoolean("isOwner", false)

    /**
     * The property getter is renamed to isOwnerValue for the JVM, which leaves this plain
     * isOwner() function free for Java callers.
     */
    fun isOwner(): Boolean = isOwner

    /** 纸质合同、电子合同是否可选 */
    var paperContract = true
        private set
    var onlineContract = true
        private set

    fun setPaperContract(enable: Boolean) {
        paperContract = enable
    }

    fun setOnlineContract(enable: Boolean) {
        onlineContract = enable
    }

    /** 把值填入表单 */
    fun setValue(values: Map<String, Any>) {
        form.setValue(values)
    }

    /** 子类加好元素后调用：显示表单 */
    open fun createForm() {
        // Redraws with whatever elements the subclass has added; when the recycler view has no
        // adapter yet, nothing happens.
        form.recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnPreviewBill.setOnClickListener {
            // An invalid form stops here without posting anything.
            if (form.extIsNotValid()) return@setOnClickListener
            EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL, form.getValues(false)))
        }
        // This runs after the preview listener is set, so a subclass override works on a fully
        // wired page.
        createForm()
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // ACTION_CREATE and any other action fall to the else branch, which picks the owner or the
        // tenant title.
        titleBar.setTitle(when (contractActionEnum) {
            ContractActionEnum.ACTION_RESET -> "修改合同"
            ContractActionEnum.ACTION_RENEW -> "续租"
            else -> if (isOwner) "新增业主合同" else "新签合同"
        })
    }

    override fun clickNext() {
        if (form.extIsNotValid()) return
        EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_CONTRACT_FINISHED, form.getValues(false)))
    }
}
