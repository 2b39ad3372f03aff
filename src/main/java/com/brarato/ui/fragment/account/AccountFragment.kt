/*
 * Collects a new bookkeeping entry in a form and posts it to the server. onViewCreated fills the
 * form through CreateAccountForm, and clickNext validates it, reshapes the value map for the
 * server, uploads proof images and calls addAccount inside one loading block. Cancelling from the
 * title bar asks for confirmation first.
 */
package com.brarato.ui.fragment.account

import android.os.Bundle
import android.view.View

import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.ext.extIsNotValid
import com.brarato.service.api.AccountService
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.create.CreateAccountForm
import com.brarato.ui.fragment.BaseFormWithTitleFragment
import com.brarato.ui.fragment.account.bean.AccountItem
import com.brarato.utils.MapRemoveNullUtil

class AccountFragment : BaseFormWithTitleFragment<Any, BasePresenter<Any>>() {

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.defaultWhiteStyle(this.context!!, "", "记账",
                "取消", null, object : TitleBar.TitleBarAction {
            override fun execute() {
                // The lambda finishes the host activity rather than popping this fragment, so
                // every unsaved form value is dropped.
                TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失", {
                    activity?.finish()
                })
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CreateAccountForm.create(this, form)
        setNextButton("确定")
    }

    override fun clickNext() {
        if (form.extIsNotValid()) return
        val map = form.getValues(false)
        // Each item gets the form's hasPay value and is turned into its server shape; the results
        // go under prList while accountItems stays in the map, and hasPay must then be present as
        // an Int.
        if (map.containsKey("accountItems")) {
            // Any element that is not an AccountItem discards the whole list
            val accontItems = try {
                (map["accountItems"] as? List<*>)?.map { it as AccountItem }
            } catch (e: Throwable) {
                null
            }
            val hasPay = map["hasPay"] as Int
            val list = mutableListOf<Any?>()
            accontItems?.apply {
                forEach {
                    it.hasPay = hasPay
                    list.add(it.toServer().toServerValue())
                }
            }
            map["prList"] = list
        }
        // Example: billType 99 with ifNowPay 2 adds bizType 1; any other combination leaves
        // bizType as the form set it.
        if (map["billType"] == 99) {
            if (map["ifNowPay"] == 2) {
                map["bizType"] = 1
            }
        }
        // With ifNowPay 2 the text moves from description to remark; with 1 it is taken out and
        // put back under the same key.
        val descriptionKey = if (map["ifNowPay"] == 1) "description" else "remark"
        map[descriptionKey] = map.remove("description")

        MapRemoveNullUtil.removeNullValue(map)
        activity?.let { activity ->
            activity.loading {
                // The upload is called first with the same map, so anything it writes there is in
                // place when addAccount sends it; the message and finish run only after both calls
                // return.
                ImageManager.uploadFormImage("proofImages", "bill_proof", map)
                Net.jsonRetrofit.create(AccountService::class.java).addAccount(map)
                showMsg("记账成功")
                this@AccountFragment.activity?.finish()
            }
        }
    }

    companion object {
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }
}
