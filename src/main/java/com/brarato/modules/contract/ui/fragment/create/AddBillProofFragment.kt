/*
 * Shows a two-field form for a bill proof, with a payment-type picker and a proof-image selector.
 * onViewCreated reads the isOwner flag and optional prefilled values from the arguments, builds
 * the form through createForm, then overrides the picker's default and fills the images from those
 * values. The completion button validates the form, posts its values on EventBus and closes the
 * page. createForm has to run before any prefill step, because it assigns the lateinit form that
 * the prefill reads.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.brarato.ext.stringKeyed
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.image.Image
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.form.ImageSelectorElement

import org.greenrobot.eventbus.EventBus

class AddBillProofFragment : BaseMyFragment<Any, BasePresenter<Any>>() {

    companion object {
        fun newInstance(bundle: Bundle?): AddBillProofFragment {
            val fragment = AddBillProofFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned only in createForm, so reading it before onViewCreated has called createForm
     * throws.
     */
    lateinit var form: Form
    private var values: Map<String, Any>? = null

    override fun createPresenter(): BasePresenter<Any>? {
        return null
    }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nextBtn: Button = requireView().findViewById(R.id.btn_next)
        //设置按钮名称
        nextBtn.text = "完成"
        initTitleBar()
        // Stays false when there are no arguments; it chooses which payment-type list
        // UserManager.receTypeList returns, both here and in createForm.
        var isOwner = false
        arguments?.let { bundle ->
            isOwner = bundle.get("isOwner") as Boolean
            // Entries with a non-String key or a null value are skipped.
            values = (bundle.get("values") as? Map<*, *>)?.stringKeyed()
        }
        // Runs before the prefill block, so a matching prefilled receType replaces the default
        // picker value set in createForm.
        createForm(isOwner)
        //判断是否有默认值
        if (values != null) {
            //赋值收款方式
            val receTypeId = values!!["receType"]
            if (receTypeId != null) {
                val receTypeList = UserManager.receTypeList(isOwner)
                // The prefilled receType holds an Int ID, not a model; if no option has that ID,
                // the createForm default is kept.
                val value = receTypeList.firstOrNull { it.ID == receTypeId as Int }
                if (value != null) {
                    @Suppress("UNCHECKED_CAST")
                    val element = form.getElementByTag("receType") as? PickerElement<IdentifiableModel>
                    element?.value = value
                }
            }
            //赋值凭证图片
            val images = values!!["proofImages"]
            if (images != null) {
                val element = form.getElementByTag("proofImages") as? ImageSelectorElement
                if (element != null) {
                    // 任一元素不是图片时不赋值
                    val proofImages = try {
                        when (images) {
                            is List<*> -> images.map { it as Image }
                            else -> null
                        }
                    } catch (e: Throwable) {
                        null
                    }
                    element.setValue(proofImages)
                }
            }
        }
        //完成按钮：校验表单并提交
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            // A failed validation leaves the page open and posts nothing.
            if (form.extIsNotValid()) return@setOnClickListener
            val map = form.getValues(false)
            // The values map is the ActivityEvent payload under EVENTBUS_ADD_BILL_PROOF_FINISHED,
            // and the fragment pops right after posting.
            EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_ADD_BILL_PROOF_FINISHED, map))
            pop()
        }
    }

    private fun initTitleBar() {
        requireView().findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_black_back)
        // Empty left and right texts with the title "凭证"; the back click pops the fragment like
        // the completion button does.
        requireView().findViewById<TitleBar>(R.id.titleBar).defaultWhiteStyle(
                context, "", "凭证", "",
                View.OnClickListener { pop() }, null
        )
    }

    private fun createForm(isOwner: Boolean) {
        form = Form(context, requireView().findViewById<RecyclerView>(R.id.recyclerView))
        //设置form
        val elements = ArrayList<Element<*>>()
        //收款方式
        val receTypeList = UserManager.receTypeList(isOwner)
        // Fallback order is UserManager's default, then the option with ID 1, then (below) the
        // first option, then null. Example: with options of IDs [2, 3] and no stored default, no
        // ID 1 exists, so ID 2 is selected.
        val defaultReceType =
                UserManager.getDefaultRaceType(isOwner) ?: receTypeList.filter { it.ID == 1 }.getOrNull(0)
        // The Convert sends the tag mapped to the chosen option's ID only, or to null when nothing
        // is selected.
        val receTypeEl = PickerElement.createInstance<IdentifiableModel>("receType")
                .setOptions(receTypeList)
                .setOptionToString { it.description }
                .setTitle("支付方式")
                .apply {
                    // 上传时只传id
                    setValueToServer(
                            Convert { HashMap<String, Any?>().apply { put(it.tag, it.value?.ID) } })
                }.apply {
                    value = defaultReceType ?: if (receTypeList.isNotEmpty()) receTypeList[0] else null
                }
        elements.add(receTypeEl)
        //凭证图片
        val imagesEl = ImageSelectorElement("proofImages")
                .setTitle("凭证")
        elements.add(imagesEl)

        // Installs the picker and the image selector into the RecyclerView-backed form in that
        // order.
        form.replaceElements(elements)
    }
}
