/*
 * Shared screen for each step of a multi-step house-creation flow. It inflates a title bar, a list
 * and a next button, and builds a Form on that list. onViewCreated sets up the title bar and then
 * calls setTitleBar and setNextButton so each step can change them. Tapping the button calls
 * onNext. The close text action and the back arrow both ask for confirmation first, because
 * leaving discards everything filled in so far.
 */
package com.brarato.modules.house.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.form.helper.Form
import com.brarato.ui.base.BaseMyFragment

abstract class BaseCreateHouseFragment : BaseMyFragment<Any, BasePresenter<Any>>() {

    /**
     * Built on first access from the inflated view, so it may only be used once the view exists.
     * Subclasses fill it in their own onViewCreated after calling super.
     */
    protected val form by lazy { Form(activityContext, requireView().findViewById<RecyclerView>(R.id.recyclerView)) }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //设置标题栏
        val action = object : TitleBar.TextAction("关闭") {
            override fun performAction(view: View) {

                // After confirmation, close finishes the whole activity and ends the flow. The
                // back arrow below only pops this fragment.
                TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") {
                    activityContext.finish()
                }
            }
        }
        requireView().findViewById<TitleBar>(R.id.titleBar)
                .setTitle("")
                .setTitleColor(Color.BLACK)
                .apply { addAction(action) }
                .setLeftImageResource(R.drawable.icon_black_back)
                .setLeftClickListener {

                    TipDialog(requireActivity()).show("提醒", "关闭会导致当前填写的所有内容丢失") {
                        pop()
                    }
                }

        (requireView().findViewById<TitleBar>(R.id.titleBar).getViewByAction(action) as TextView).setTextColor(ThemeCache.primary)

        // Runs after the default title setup, so a subclass can replace the title or remove the
        // close action.
        setTitleBar(requireView().findViewById<TitleBar>(R.id.titleBar))

        setNextButton(requireView().findViewById<Button>(R.id.btn_next))

        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener(View.OnClickListener { onNext() })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the form together with the view it was built on.
        form.onDestroy()
    }

    /**
     * 设置标题栏
     */
    protected abstract fun setTitleBar(titleBar: TitleBar)

    protected open fun setNextButton(btnNext: Button) {

    }

    /**
     * 点击下一步
     */
    protected abstract fun onNext()

    override fun createPresenter(): BasePresenter<Any>? {
        return null
    }
}
