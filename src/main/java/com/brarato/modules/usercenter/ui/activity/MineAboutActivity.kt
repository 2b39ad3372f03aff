/*
 * Shows the About screen as form rows in a RecyclerView: a fixed version label, then tappable rows
 * whose clicks call market(), aboutService, checkPrivacy and VersionChecker.checkUpdate. The
 * lazily created Form is filled once from onCreate, after the toolbar is set, and is destroyed
 * together with the activity.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.market
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.ui.form.ItemCheckElement
import com.brarato.ui.form.ItemVersionElement
import com.brarato.utils.VersionChecker
import io.reactivex.functions.Consumer

class MineAboutActivity : BaseActivity() {
    /**
     * Lazy, so the RecyclerView lookup waits until first use in initForm, after super.onCreate has
     * run.
     */
    private val form by lazy {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(getString(R.string.title_about_us))
        // Copyright line is only shown for one app flavour
        findViewById<TextView>(R.id.tv_copyright).setVisible("Alderpoint" == "Brightmoor")
        initForm()
    }

    private fun initForm() {
        // This local list shadows the form property; rows are gathered here and handed over in one
        // replaceElements call.
        val form = ArrayList<Element<*>>()
        form.add(
            ItemVersionElement.createInstance()
                .setValue("版本 v 7.2.1 (Build 7756)")
                .setDecoration(false)
        )
        form.add(
            ItemCheckElement.createInstance()
                .setTitle("去评分")
                .onClick(Consumer { market() })
        )
        form.add(
            ItemCheckElement.createInstance()
                .setTitle("服务条款")
                .onClick(Consumer { aboutService(this, getString(R.string.app_name)) })
        )
        form.add(
            ItemCheckElement.createInstance()
                .setTitle("隐私策略")
                .onClick(Consumer { checkPrivacy(this, getString(R.string.app_name)) })
        )
        form.add(ItemCheckElement.createInstance().setTitle("版本升级")
            .setDecoration(false)
            .onClick(Consumer {
                // A new VersionChecker is built on every tap, and checkUpdate gets true.
                VersionChecker(this).checkUpdate(true)
            }))
        this.form.replaceElements(form)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the Form release what it holds when the activity is torn down.
        form.onDestroy()
    }

    /**
     * The layout must contain both recyclerView and tv_copyright, because the lookups above would
     * otherwise find no view.
     */
    override fun buildView(): Int {
        return R.layout.activity_mine_about
    }
}
