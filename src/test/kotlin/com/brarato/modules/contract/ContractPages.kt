package com.brarato.modules.contract

import androidx.fragment.app.FragmentActivity
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract.ui.fragment.create.BaseContractFragment
import com.brarato.tools.Person.texts
import com.brarato.tools.Person.until
import org.robolectric.shadows.ShadowDialog
import org.greenrobot.eventbus.EventBus

/** The form of the top contract page (create, renew, reset, credentials, more info), once [ready] holds. */
fun FragmentActivity.contractForm(ready: (Form) -> Boolean = { true }): Form {
    fun top() = supportFragmentManager.fragments.filterIsInstance<BaseContractFragment>().lastOrNull { it.isAdded && !it.isHidden && it.view != null }
    until("contract form") { top()?.let { ready(it.form) } == true }
    return top()!!.form
}

@Suppress("UNCHECKED_CAST")
fun Form.set(tag: String, value: Any?) = (getElementByTag(tag) as Element<Any?>).setValue(value)

/** The pages of a test stop listening when it ends, as they would when closed (the tests never close them). */
fun leave(vararg pages: Any?) = pages.filterNotNull().forEach { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }

/** The texts of the dialog on screen, if one shows. */
fun dialogTexts(): List<String> =
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts().orEmpty()
