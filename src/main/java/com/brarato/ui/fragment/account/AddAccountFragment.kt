/*
 * Collects one or more account items through a single reusable form and returns them all at once.
 * Each "save and continue" press validates the form, turns its values into an AccountItem appended
 * to accountItems, then clears and rebuilds the form for the next entry. The title bar's right
 * action keeps the current entry only if it is complete, posts the whole list over EventBus and
 * closes; the back button asks for confirmation and closes without posting anything.
 */
package com.brarato.ui.fragment.account

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.ext.extIsNotValid
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.create.AccountItemForm
import com.brarato.ui.fragment.BaseFormWithTitleFragment
import com.brarato.ui.fragment.account.bean.AccountItem

import org.greenrobot.eventbus.EventBus

/**
 * A simple [Fragment] subclass.
 */
class AddAccountFragment : BaseFormWithTitleFragment<Any, BasePresenter<Any>>() {
    /**
     * No presenter is used, so the form alone drives this screen.
     */
    override fun createPresenter(): BasePresenter<Any>? {
        return null
    }

    /**
     * Items saved so far, in entry order, sent together only when the finish action runs.
     */
    private val accountItems = mutableListOf<AccountItem>()

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.defaultWhiteStyle(context, "", "新增费用项", "完成", View.OnClickListener {
            requireActivity().let {
                TipDialog(it).show("提醒",
                        "关闭会导致当前填写的所有内容丢失") {
                    pop()
                }
            }
        }, object : TitleBar.TitleBarAction {
            override fun execute() {
                // keep the item currently being filled in if the form is complete
                if (form.isValidForm().isEmpty()) {
                    addAccountItems()
                }
                EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_ADD_ACCOUNT_ITEM, accountItems))
                pop()
            }
        })
        titleBar.setLeftImageResource(R.drawable.icon_black_back)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createForm()
        isShowTip(false)
        setNextButton("保存并继续添加")
    }

    override fun clickNext() {
        if (addAccountItems()) {
            val toast = Toast.makeText(context, "保存成功,请继续添加", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun createForm() {
        AccountItemForm.create(form)
    }

    /**
     * Returns false and leaves the form untouched when validation fails, so clickNext shows its
     * toast only after a real save.
     */
    private fun addAccountItems(): Boolean {
        if (form.extIsNotValid()) return false
        val values = form.getValues(false)
        AccountItem().apply {
            formValueToAccountItem(values)
        }.also { accountItems.add(it) }
        // Clearing the values before rebuilding gives the next entry an empty form.
        form.setValue(null)
        createForm()
        return true
    }


    companion object {
        fun newInstance(): AddAccountFragment {
            return AddAccountFragment()
        }
    }
}
