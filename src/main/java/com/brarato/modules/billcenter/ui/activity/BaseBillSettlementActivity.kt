/*
 * Shared base for bill settlement screens built on a presenter. On create, the next button is
 * wired to the subclass's submit() and then getPaymentInfo() is called, so subclasses load data
 * and send the payment. The presenter reports success through showSubmitSuccessDialog. The form is
 * created lazily over the recycler view and is released, with the dialog, in onDestroy.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import android.widget.Button

import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseMvpActivity
import com.brarato.ext.onClick
import com.brarato.form.helper.Form
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import com.brarato.modules.billcenter.service.presenter.view.BillSettlementView

abstract class BaseBillSettlementActivity : BaseMvpActivity<BillSettlementView, BillSettlementPresenter>(), BillSettlementView {
    override fun buildView(): Int {
        return R.layout.bill_receivable
    }

    /**
     * Kept so that a second success dialog is not stacked on top of the first and so that it can
     * be dismissed on destroy.
     */
    private var mSubmitDialog: MaterialDialog? = null

    /**
     * Created once, on first access, and shared with subclasses.
     */
    protected val mForm by lazy {
        Form(this, findViewById(R.id.recyclerView))
    }

    abstract fun getPaymentInfo()
    abstract  fun submit()

    override fun createPresenter(): BillSettlementPresenter {
        return BillSettlementPresenter(this, this, this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        getPaymentInfo()
    }

    private fun initView() {
        findViewById<Button>(R.id.btn_next).onClick {
            submit()
        }
    }

    override fun showSubmitSuccessDialog() {
        if (mSubmitDialog != null && mSubmitDialog!!.isShowing) {
            return
        }
        mSubmitDialog = MaterialDialog.Builder(this)
                .content("支付完成")
                .positiveText("确定")
                .positiveColor(ThemeCache.primary)
                .onPositive { dialog, which -> onBackPressed() }
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so that the dialog does not outlive the activity.
        mSubmitDialog?.dismiss()
        mForm.onDestroy()
    }
}
