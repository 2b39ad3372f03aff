/*
 * Lets subclasses supply their layout through buildView, then, once the view exists, walks its
 * descendants and tints views tagged with "skin:" keys using ThemeCache.primary. The class is an
 * RxFragment and also a main-dispatcher coroutine scope. Coroutines launched from it are cancelled
 * when the view is destroyed, but the scope itself stays usable. onAttach stores the host as an
 * Activity in context, so that property can only be read after attachment.
 */
package com.brarato.base.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.trello.rxlifecycle3.components.support.RxFragment
import com.brarato.base.cache.ThemeCache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

abstract class BaseFragment : RxFragment(), CoroutineScope by MainScope() {
    lateinit var context: Activity
        protected set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the context passed to onAttach is not an Activity.
        this.context = context as Activity
    }
    
   /**
    * Defaults to null, so a subclass that does not override this has no view, and onViewCreated
    * with its tinting never runs.
    */
   protected open fun buildView(inflater: LayoutInflater, container: ViewGroup?,
                       savedInstanceState: Bundle?): View? =null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return buildView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setThemeColor(view)
    }

    // Tints views tagged with "skin:" keys using the theme's primary color
    private fun setThemeColor(view: View) {
        // Only descendants are collected, so a "skin:" tag on the root view itself is ignored.
        val viewList = getAllChildViews(view)
        // Tags are compared with equals against a String, so only String tags with exactly this
        // text match.
        val visitTypedArray: List<View> = viewList.filter { it.tag == "skin:tintBackgroundColor" }
        val textColorTypedArray: List<View> = viewList.filter { it.tag == "skin:textColor" && it is TextView }
        for (visit in visitTypedArray) {
            // ImageViews get their image tinted; any other view gets its background tinted
            // instead.
            when (visit) {
                is ImageView -> visit.imageTintList = ColorStateList.valueOf(ThemeCache.primary)
                else -> visit.backgroundTintList = ColorStateList.valueOf(ThemeCache.primary)
            }
        }
        for (textColor in textColorTypedArray) {
            when (textColor) {
                is TextView -> textColor.setTextColor(ThemeCache.primary)
                else -> {

                }
            }
        }
    }

    /**
     * Depth-first pre-order: a root with children A (a group containing C) and B yields [A, C, B].
     * A non-group view yields an empty list.
     */
    private fun getAllChildViews(view: View): List<View> {
        val allChildren = mutableListOf<View>()
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                allChildren.add(child)
                allChildren.addAll(getAllChildViews(child))
            }
        }
        return allChildren
    }

    override fun onDestroyView() {
        // cancelChildren stops running coroutines without cancelling the scope's own Job, so
        // coroutines can be launched again when the view is recreated.
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
