package com.brarato.base.ui

import android.content.Context
import com.brarato.base.mvp.BasePresenter

/**
 * The presenter is made and attached when the fragment is attached, and detached on destroy.
 */
abstract class BaseMvpFragment<V, P : BasePresenter<V>> : BaseFragment() {

    lateinit var mPresenter: P

    val present: P get() = mPresenter

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mPresenter = createPresenter()
        mPresenter.attach(this as V)
    }

    override fun onDestroy() {
        mPresenter.detach()
        super.onDestroy()
    }
}
