/*
 * Animates a view's height between 0 and a target over 200 ms by rewriting its layout params on
 * every frame. animateOpen makes the view visible first and calls end when the animation finishes.
 * animateClose shrinks the view from its current height and then sets it GONE. A single shared
 * instance is used.
 */
package com.brarato.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Opens a panel by growing its height from 0, and closes it by shrinking it to 0 and hiding it.
 */
class DropAnim private constructor() {

    fun animateOpen(view: View, height: Int, end: () -> Unit) {
        view.visibility = View.VISIBLE
        animate(view, 0, height) { end() }
    }

    fun animateClose(view: View) {
        animate(view, view.height, 0) { view.visibility = View.GONE }
    }

    /**
     * Each update assigns layoutParams again, which requests a new layout. The view must already
     * have layout params. After the animation, the height stays at a fixed pixel value rather than
     * wrap_content.
     */
    private fun animate(view: View, from: Int, to: Int, end: () -> Unit) {
        ValueAnimator.ofInt(from, to).apply {
            duration = 200
            addUpdateListener {
                view.layoutParams = view.layoutParams.apply { height = it.animatedValue as Int }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = end()
            })
            start()
        }
    }

    companion object {
        val instance: DropAnim by lazy { DropAnim() }
    }
}
