/*
 * Base for contract form pages. It inflates one shared layout, builds the Form over its recycler
 * view, and wires the back arrow and the next button. Subclasses supply the title through
 * setTitleBar and the next action through clickNext. setTitleBar runs last in onViewCreated, after
 * every view field is set. No presenter is created for these pages.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.form.adapter.ElementDecoration
import com.brarato.form.helper.Form
import com.brarato.modules.contract.service.presenter.view.ResetContractView
import com.brarato.ui.base.BaseMyFragment

/**
 * 合同表单的一页：标题栏、表单、预览账单与下一步按钮。下一步由子类的 clickNext 处理
 */
abstract class BaseContractFragment : BaseMyFragment<ResetContractView, BasePresenter<ResetContractView>>() {

    /**
     * These fields are set in onViewCreated; because they are lateinit, reading them before then
     * throws.
     */
    lateinit var form: Form
    lateinit var btnPreviewBill: TextView
    lateinit var nextButton: TextView

    override fun createPresenter(): BasePresenter<ResetContractView>? = null

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_contract_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ElementDecoration())
        // The Form drives this recycler view, so subclasses add their elements to it only after
        // this point.
        form = Form(context, recyclerView)
        btnPreviewBill = view.findViewById(R.id.btnPreviewBill)
        nextButton = view.findViewById(R.id.btnNext)
        nextButton.setOnClickListener { clickNext() }
        val titleBar = view.findViewById<TitleBar>(R.id.titleBar)
        titleBar.setLeftImageResource(R.drawable.icon_black_back)
        titleBar.setLeftClickListener { activityContext.onBackPressed() }
        // This is called after all fields are assigned, so an override may already use form and
        // both buttons.
        setTitleBar(titleBar)
    }

    abstract fun setTitleBar(titleBar: TitleBar)

    abstract fun clickNext()
}
