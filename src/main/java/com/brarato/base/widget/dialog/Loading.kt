/*
 * Loading dialog with a spinning view and no background dim, which touches outside cannot close.
 * The rotation animator is created and started in onCreate and cancelled in onStop. It is
 * restarted in onStart when the dialog is shown again, so it runs only while the dialog is
 * visible.
 */
package com.brarato.base.widget.dialog

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.brarato.base.R
import kotlinx.android.synthetic.main.dialog_loading.*

class Loading(context: Context) : BaseDialog(context) {

    private var animator: ObjectAnimator? = null

    companion object {
        fun show(context: Context): Loading {
            val loading = Loading(context)
            loading.show()
            return loading
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
        animator = rotateRepeat(loadingView)
    }

    override fun onStart() {
        super.onStart()
        // On the first show the animator is already running from onCreate, so the isStarted check
        // avoids a second start.
        animator?.let { if (!it.isStarted) it.start() }
    }

    override fun onStop() {
        animator?.cancel()
        super.onStop()
    }

    private fun rotateRepeat(view: View, duration: Long = 1000): ObjectAnimator {
        // One linear turn from 0 to 359 degrees per duration, 1000 ms by default, repeated
        // forever.
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 359f)
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.duration = duration
        animator.start()
        return animator
    }

    override fun alpha(): Float {
        return 0f
    }
}
