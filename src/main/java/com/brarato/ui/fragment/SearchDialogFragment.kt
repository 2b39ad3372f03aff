/*
 * Shows a full-width search box as a dialog pinned just below a toolbar or title bar, and reports
 * what the user types. Each newInstance variant stores the bar height and hint in the arguments.
 * It also installs a callback that switches the bar's search icon between plain and themed and
 * passes changed text on to the caller's action. onCreateView wires the edit text so that
 * debounced text reaches that callback on the main thread, and the IME search key closes the
 * dialog. The last text is kept in the fragment, so a recreated view starts with it.
 */
package com.brarato.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.jakewharton.rxbinding2.widget.RxTextView
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.rxbinding.RxTextViewUtils
import com.brarato.base.widget.TitleBar
import com.brarato.ext.setOnIconClickEmpty
import com.brarato.ext.setTintDrawable

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class SearchDialogFragment : DialogFragment() {
    /**
     * Set only by the newInstance factories; while it is null, typed text is still stored but not
     * reported.
     */
    private var method: ((String) -> Unit)? = null
    private var searchView: EditText? = null
    /**
     * A null hint passed to newInstance is stored as a null string, so getString returns null and
     * this default hint is used.
     */
    private val hintText: String by lazy {
        arguments?.getString("hintText") ?: "搜: 小区, 地址, 姓名"
    }
    private val topHeight: Int by lazy {
        arguments?.getInt("topHeight") ?: 0
    }
    /**
     * Latest debounced text; it outlives the view and is written back into the edit text with the
     * cursor at its end.
     */
    private var searchContent: String = ""

    private fun setOnTextChange(method: (String) -> Unit) {
        this.method = method
    }

    companion object {
        fun newInstance(
            toolbar: Toolbar,
            menuItem: MenuItem,
            s: String? = null,
            action: (String) -> Unit
        ): SearchDialogFragment {
            return SearchDialogFragment().apply {
                arguments = bundleOf(
                    "topHeight" to toolbar.height,
                    "hintText" to s
                )
                // last text passed on to the action
                var info = ""
                // With no context attached the icon update is skipped, but the action still runs.
                // Empty text shows the plain search icon, and any other text shows the tinted
                // themed one.
                setOnTextChange { s ->
                    context?.let { context ->
                        val drawable = if (s.isEmpty()) {
                            ContextCompat.getDrawable(context, R.drawable.icon_navbars_search)
                        } else {
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.icon_navbars_search_theme
                            )?.setTintDrawable()
                        }
                        drawable?.apply {
                            menuItem.icon = this
                        }
                    }
                    // info lives in this closure for the fragment's lifetime, so receiving the
                    // same text twice in a row, for example "ab" then "ab", calls action only once
                    // while the icon is still refreshed.
                    if (info != s) {
                        info = s
                        action(s)
                    }
                }
            }
        }

        /**
         * Works like the Toolbar variant, except that the icon is set through the title bar action
         * instead of a menu item.
         */
        fun newInstance(
            titleBar: TitleBar,
            searchAction: TitleBar.Action,
            s: String? = null,
            action: (String) -> Unit
        ): SearchDialogFragment {
            return SearchDialogFragment().apply {
                arguments = bundleOf(
                    "topHeight" to titleBar.height,
                    "hintText" to s
                )
                // last text passed on to the action
                var info = ""
                setOnTextChange { s ->
                    context?.let { context ->
                        val drawable = if (s.isEmpty()) {
                            ContextCompat.getDrawable(context, R.drawable.icon_navbars_search)
                        } else {
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.icon_navbars_search_theme
                            )?.setTintDrawable()
                        }
                        drawable?.apply {
                            titleBar.setImageViewByAction(searchAction, this)
                        }
                    }
                    if (info != s) {
                        info = s
                        action(s)
                    }
                }
            }
        }
    }

    fun setText(string: String?) {
        searchView?.setText(string)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.popupwindow_search_below_titlebar, null)
        searchView = view.findViewById<EditText>(R.id.search)
        searchView?.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            hint = hintText
            setText(searchContent)
            setSelection(searchContent.length)
            setOnIconClickEmpty()
            setCursorThemeColor()
            // Emits only after 300 ms pass without an edit, so typing "abc" quickly delivers just
            // "abc" rather than each letter.
            RxTextViewUtils.afterTextChange(this)
                .debounce(300, TimeUnit.MILLISECONDS)
                .map {
                    it.toString()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    searchContent = it
                    method?.invoke(it)
                }, {
                    it.printStackTrace()
                })

            RxTextView.editorActionEvents(this).subscribe({
                // Only the search key dismisses the dialog; other editor actions are ignored.
                if (it.actionId() == EditorInfo.IME_ACTION_SEARCH) {
                    dialog?.dismiss()
                }
            }, {
                it.printStackTrace()
            })
        }

        dialog?.window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            setContentView(R.layout.popupwindow_search_below_titlebar)
            setBackgroundDrawableResource(android.R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            // The top offset is the bar height read when newInstance ran, and a bar not yet laid
            // out reports 0, which puts the dialog at the very top.
            attributes = attributes.apply {
                y = topHeight//全局坐标值
                gravity = Gravity.TOP
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }


        return view

    }


    fun show(manager: FragmentManager) {
        show(manager, "searchDialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Ignores the given tag and always uses "searchDialog", so calling show while a fragment
        // with that tag is already in the manager does nothing.
        if (!isAdded && manager.findFragmentByTag("searchDialog") == null) {
            super.show(manager, "searchDialog")
        }
    }


}
