/*
 * Edits one AccountItem passed in the arguments under "accountItem". The form is built and then
 * filled from the item. Saving validates the form, writes its values back into that same object
 * and closes the screen without posting any event or result. The back button closes only after the
 * user confirms in a dialog.
 */
package com.brarato.ui.fragment.account

import android.os.Bundle
import android.view.View

import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.ext.extIsNotValid
import com.brarato.ui.form.create.AccountItemForm
import com.brarato.ui.fragment.BaseFormWithTitleFragment
import com.brarato.ui.fragment.account.bean.AccountItem

class EditAccountItemFragment : BaseFormWithTitleFragment<Any, BasePresenter<Any>>() {

    private var accountItem: AccountItem? = null

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.defaultWhiteStyle(context, "", "编辑费用项", "", View.OnClickListener {
            requireActivity().let {
                TipDialog(it).show("提醒",
                        "关闭会导致当前填写的所有内容丢失") {
                    pop()
                }
            }
        }, null)
        titleBar.setLeftImageResource(R.drawable.icon_black_back)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNextButton("保存编辑")
        // With null arguments, accountItem stays null, so the form opens empty and saving changes
        // nothing.
        arguments?.let {
            accountItem = it.getSerializable("accountItem") as AccountItem
        }

        // The fields must exist before setFormValue can fill them, so this order matters.
        createForm()
        setFormValue()
    }

    override fun clickNext() {
        // On invalid input the screen stays open so the user can correct it.
        if (form.extIsNotValid()) return
        val values = form.getValues(false)
        accountItem?.formValueToAccountItem(values)
        pop()
    }

    private fun createForm() {
        AccountItemForm.create(form)
    }

    private fun setFormValue() {
        accountItem?.let {
            form.setValue(it.toFormValue())
        }
    }

    companion object {
        fun newInstance(bundle: Bundle?): EditAccountItemFragment {
            return EditAccountItemFragment().apply {
                arguments = bundle
            }
        }
    }
}
