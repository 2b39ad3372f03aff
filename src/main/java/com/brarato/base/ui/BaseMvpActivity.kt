package com.brarato.base.ui

import android.os.Bundle
import com.brarato.base.mvp.BasePresenter

/**
 * The presenter is made and attached before the layout is set, and detached on destroy.
 */
abstract class BaseMvpActivity<V, P : BasePresenter<V>> : BaseActivity() {

    lateinit var mPresenter: P

    val present: P get() = mPresenter

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        mPresenter = createPresenter()
        mPresenter.attach(this as V)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        mPresenter.detach()
        super.onDestroy()
    }
}
