/*
 * Hosts a Fragmentation page stack by giving one SupportActivityDelegate every ISupportActivity
 * call and every stack operation. The delegate is created lazily on first use. Subclasses push
 * pages with loadRootFragment and start, and look them up or pop back with findFragment and popTo.
 * Back presses go to the delegate, not straight to the activity.
 */
package com.brarato.ui.base

import android.os.Bundle
import androidx.annotation.IdRes
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivityDelegate

/**
 * Activity hosting a stack of BaseMyFragment pages in R.id.frameLayout. Back leaves the top page
 * first and the activity only from the root page.
 */
abstract class BaseFragmentActivity : BaseActivity(), ISupportActivity {

    private val delegate by lazy { SupportActivityDelegate(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The delegate's onCreate is called before super.onCreate, so it is set up before the base
        // activity builds its view.
        delegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun buildView(): Int = R.layout.activity_frame_layout

    override fun getSupportDelegate(): SupportActivityDelegate = delegate

    /**
     * Puts the first page of the stack into containerId; start then pushes later pages on top of
     * it.
     */
    fun loadRootFragment(@IdRes containerId: Int, toFragment: ISupportFragment) =
        delegate.loadRootFragment(containerId, toFragment)

    fun start(toFragment: ISupportFragment) = delegate.start(toFragment)

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? = delegate.findFragment(fragmentClass)

    /**
     * includeTargetFragment true also removes the page of targetFragmentClass; false keeps it as
     * the new top.
     */
    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) =
        delegate.popTo(targetFragmentClass, includeTargetFragment)

    /**
     * Back is handled entirely by the delegate, which offers it to the top page before falling
     * back to onBackPressedSupport.
     */
    override fun onBackPressed() = delegate.onBackPressed()

    /**
     * The delegate's fallback when no page consumed back.
     */
    override fun onBackPressedSupport() = delegate.onBackPressedSupport()
}
