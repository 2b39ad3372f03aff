/*
 * Fetches the company record to build the view's form, and sends the edited form back to the
 * server. Both requests run inside the BaseActivity's loading block, so mContext must be a
 * BaseActivity. After a successful update a message is shown and the activity finishes.
 */
package com.brarato.modules.usercenter.service.presenter

import android.app.Activity
import android.content.Context

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.modules.usercenter.service.presenter.view.MineAptView

class MineAptPresenter(private val mContext: Context,
                       private val mView: MineAptView,
                       provider: LifecycleProvider<*>
) : BasePresenter<MineAptView>(provider) {

    fun getCompanyInfo() {
        (mContext as BaseActivity).loading {
            mView.createForm(Net.jsonRetrofit.create(UserService::class.java).companyInfo())
        }
    }

    fun submitAptInfo(form: Form) {

        // An invalid form stops here, before any loading block or request is started.
        if (form.extIsNotValid()) return
        (mContext as BaseActivity).loading {
            val value = form.getValues(false)
            Net.jsonRetrofit.create(UserService::class.java).reviseCompanyInfo(value)
            showMsg("修改成功")
            (mContext as Activity).finish()
        }
    }
}
