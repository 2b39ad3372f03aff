/*
 * Swaps two fragments inside frameLayout as the radio group changes. Each fragment is created
 * lazily once, with this screen's extras as its arguments, so switching back reuses the same
 * instance.
 */
package com.brarato.modules.house.share.ui.activity

import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.house.share.ui.fragment.LinkShareFragment
import com.brarato.modules.house.share.ui.fragment.PosterShareFragment

/**
 * 分享房源：a link (链接) or a poster (海报) of the house; both pages get this screen's extras.
 */
class ShareHouseActivity : BaseActivity() {

    private val link by lazy { LinkShareFragment().apply { arguments = intent.extras } }
    private val poster by lazy { PosterShareFragment().apply { arguments = intent.extras } }

    override fun buildView(): Int = R.layout.activity_share_house

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("分享房源")
        findViewById<RadioGroup>(R.id.rg_share).setOnCheckedChangeListener { _, id ->
            show(if (id == R.id.rb_poster) poster else link)
        }
        // The link page is shown before any radio change.
        show(link)
    }

    private fun show(fragment: Fragment) {
        // commitNow applies the replacement at once rather than queuing it.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commitNow()
    }
}
