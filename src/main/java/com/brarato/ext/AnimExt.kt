package com.brarato.ext

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

/** Turns the view once from one angle to another. */
fun View.rotate(from: Float, to: Float, duration: Long = 500): ObjectAnimator =
    ObjectAnimator.ofFloat(this, "rotation", from, to).apply {
        this.duration = duration
        start()
    }

/**
 * Keeps turning the view until the returned animator is cancelled. It ends at 359, as 360 would
 * draw the same frame as 0 twice.
 */
fun View.rotateRepeat(duration: Long = 1000): ObjectAnimator =
    ObjectAnimator.ofFloat(this, "rotation", 0f, 359f).apply {
        repeatCount = ObjectAnimator.INFINITE
        interpolator = LinearInterpolator()
        this.duration = duration
        start()
    }

/**
 * A click that first shrinks and restores the view, then runs the action.
 */
fun View.onAnimClick(action: () -> Unit) {
    setOnClickListener {
        animate().scaleX(0.85f).scaleY(0.85f).setDuration(80).withEndAction {
            animate().scaleX(1f).scaleY(1f).setDuration(80).start()
        }.start()
        action()
    }
}
