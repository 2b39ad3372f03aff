/*
 * Sets up a TitleBar with a back button that finishes the activity, dark title text and a white
 * background. Title tabs are handed to CustomTitleBarUtil. When a search listener is given, a
 * search icon is added that opens a SearchDialogFragment. That fragment is built on the first tap
 * and reused on later taps.
 */
package com.brarato.utils

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.widget.TitleBar
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum
import com.brarato.ui.fragment.SearchDialogFragment

class TitleBarHelper {
    /**
     * Built once per helper. It keeps the titleBar, action, hint and listener from the first tap,
     * so values passed on later taps are ignored.
     */
    private var searchDialogFragment: SearchDialogFragment? = null

    fun setTitle(
        activity: FragmentActivity,
        titleBar: TitleBar,
        titleNames: ArrayList<String>,
        listener: ((item: HouseBizTypeEnum) -> Unit)? = null,
        hint: String,
        searchListener: ((title: String) -> Unit)? = null
    ) {
        titleBar.setDividerHeight(0)
            .setLeftImageResource(R.drawable.icon_black_back)
            .setLeftClickListener {
                activity.finish()
            }
            .setTitleColor(ContextCompat.getColor(activity, R.color.fontDark))
            .setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        CustomTitleBarUtil().setTitles(
            activity,
            titleBar,
            titleNames,
            listener
        )
        // The search action is added only when searchListener is non-null. hint is required even
        // when it goes unused.
        searchListener?.let {
            titleBar.addAction(object : TitleBar.ImageAction(R.drawable.icon_navbars_search) {
                override fun performAction(view: View?) {
                    showSearchView(activity, titleBar, this, hint, searchListener)
                }
            })
        }
    }

    private fun showSearchView(
        activity: FragmentActivity,
        titleBar: TitleBar,
        searchAction: TitleBar.Action,
        hint: String,
        searchListener: (title: String) -> Unit
    ) {
        if (searchDialogFragment == null) {
            searchDialogFragment = SearchDialogFragment.newInstance(
                titleBar,
                searchAction,
                hint
            ) { title ->
                searchListener.invoke(title)
            }
        }
        // Comparing with false skips the call when the fragment is null. Checking isAdded stops a
        // second tap from showing the same fragment twice.
        if (searchDialogFragment?.isAdded == false) {
            searchDialogFragment?.show(activity.supportFragmentManager, null)
        }
    }
}
