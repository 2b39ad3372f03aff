package com.brarato.ui.base

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.ui.BaseFragment
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate

/**
 * A page of a fragment stack (Fragmentation) hosted by a BaseFragmentActivity: start pushes the next
 * page into the same container, pop goes back. The presenter is optional: createPresenter may
 * return null.
 */
abstract class BaseMyFragment<V, P : BasePresenter<V>> : BaseFragment(), ISupportFragment {

    private val delegate by lazy { SupportFragmentDelegate(this) }

    private var presenter: P? = null

    abstract fun createPresenter(): P?

    /** The hosting activity. */
    val activityContext: FragmentActivity get() = requireActivity()

    /** The host activity (Fragmentation's name for it). */
    val _mActivity: FragmentActivity get() = requireActivity()

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        delegate.onAttach(requireActivity())
        presenter = createPresenter()?.apply { attach(this@BaseMyFragment as V) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.onCreate(savedInstanceState)
    }

    override fun getSupportDelegate(): SupportFragmentDelegate = delegate

    fun start(toFragment: ISupportFragment) = delegate.start(toFragment)

    fun pop() = delegate.pop()

    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) =
        delegate.popTo(targetFragmentClass, includeTargetFragment)

    /** Called each time this page becomes the visible top of the stack. */
    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    override fun onBackPressedSupport(): Boolean = false

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        delegate.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        delegate.onHiddenChanged(hidden)
    }

    override fun onDestroy() {
        presenter?.detach()
        super.onDestroy()
    }
}
