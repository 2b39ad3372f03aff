/*
 * Edits the list of cost items held by a form field, which arrives as a PushElement in the
 * fragment arguments. Items start in accounts, new ones arrive through the
 * EVENTBUS_ADD_ACCOUNT_ITEM event after the add button opens AddAccountFragment, and the adapter
 * displays that same list. Saving writes the list back into the PushElement's value, or null when
 * empty, then pops; the back button pops after a confirm dialog without writing anything.
 */
package com.brarato.ui.fragment.account

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.EventBusEnum
import com.brarato.form.adapter.ElementDecoration
import com.brarato.form.model.PushElement
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.adapter.AccountsAdapter
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.fragment.account.bean.AccountItem
import com.brarato.ui.fragment.account.bean.AccountItems

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountsFragment : BaseMyFragment<Any, BasePresenter<Any>>() {
    private lateinit var accountsAdapter: AccountsAdapter
    /**
     * Backing list shared with accountsAdapter; each change needs notifyDataSetChanged before it
     * shows.
     */
    private val accounts = ArrayList<AccountItem>()
    private var pushElement: PushElement<AccountItems>? = null
    private var accountItems: AccountItems? = null

    override fun createPresenter(): BasePresenter<Any>? = null

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView so each view lifetime holds one
        // registration; EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this)
        arguments?.run {
            pushElement = getParcelable("pushElement")
            pushElement?.run {
                accountItems = value as AccountItems?
                if (accountItems == null) {
                    accountItems = AccountItems()
                } else {
                    accountItems?.run {
                        accountItems?.run(accounts::addAll)
                    }
                }
            }
        }

        initView()
        initRecyclerView()
    }

    private fun initView() {
        requireView().findViewById<TitleBar>(R.id.titleBar).defaultWhiteStyle(context!!,
                "", "费用项", "保存", View.OnClickListener {
            TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") {
                pop()
            }
        }, object : TitleBar.TitleBarAction {
            override fun execute() {
                // Saving with no items clears the field to null instead of storing an empty
                // holder.
                if (accounts.isEmpty()) {
                    pushElement?.value = null
                } else {
                    // The edited accounts go into the holder first, then the holder is written
                    // back to the field.
                    accountItems?.run { accountItems = accounts }

                    pushElement?.value = accountItems
                }
                pop()
            }
        })
        requireView().findViewById<TitleBar>(R.id.titleBar).setLeftImageResource(R.drawable.icon_black_back)

        requireView().findViewById<TextView>(R.id.txt_tip).visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.btn_next).text = "添加费用项"
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            start(AddAccountFragment.newInstance())
        }
    }

    /**
     * Refreshes when the screen shows again, for example after returning from AddAccountFragment;
     * needs initRecyclerView to have set accountsAdapter.
     */
    override fun onSupportVisible() {
        accountsAdapter.notifyDataSetChanged()
    }

    /**
     * Delivered on the main thread, so the list and adapter change here directly. Example: an
     * event carrying two AccountItems appends both; a null object, a non-list, an empty list or
     * any non-AccountItem element leaves accounts unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventOnMain(event: ActivityEvent) {
        event.message?.run {
            when (this) {
                EventBusEnum.EVENTBUS_ADD_ACCOUNT_ITEM -> {
                    val obj = event.`object`
                    // Any element that is not an AccountItem discards the whole list
                    val values = try {
                        (obj as? List<*>)?.map { it as AccountItem }
                    } catch (e: Throwable) {
                        null
                    }
                    if (values.isNullOrEmpty()) {
                        return
                    }
                    accounts.addAll(values)
                    accountsAdapter.notifyDataSetChanged()
                }
                else -> {
                }
            }
        }
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this.context as Context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ElementDecoration())
        accountsAdapter = AccountsAdapter(this, R.layout.item_account_layout, accounts)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = accountsAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The bundle should carry the pushElement parcelable; with a null bundle the list starts
         * empty and saving writes nowhere.
         */
        fun newInstance(bundle: Bundle?): AccountsFragment {
            val fragment = AccountsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
