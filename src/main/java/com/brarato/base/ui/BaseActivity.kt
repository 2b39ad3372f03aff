/*
 * Base activity that fixes portrait orientation, a white status bar with dark icons and a font
 * scale of 1. It inflates the subclass layout, can add a left-edge swipe-back, and tints views
 * tagged for the theme colour. The status-bar helpers edit the shared systemUiVisibility flags, so
 * the last call decides which bits remain.
 */
package com.brarato.base.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : RxAppCompatActivity(), CoroutineScope by MainScope() {
    lateinit var context: Context
        protected set

    /**
     * Read only in onCreate, so enableSlideBack must be called before super.onCreate runs.
     */
    private var slideBackEnable = false

    //禁用自动适应字体大小
    override fun attachBaseContext(newBase: Context) {
        // Above Android N fontScale is forced to 1, so a system setting of 1.3 leaves text
        // unscaled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            val overrideConfiguration = newBase.resources.configuration
            if (overrideConfiguration.fontScale != 1f) {
                overrideConfiguration.fontScale = 1f
            }
            val context = newBase.createConfigurationContext(overrideConfiguration)
            super.attachBaseContext(context)
            return
        } else {
            super.attachBaseContext(newBase)
        }
    }
    /**
     * Orientation and status bar are set before super.onCreate. The tint runs last because it
     * walks views that setContentView has just created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setWhiteStatusBar()
        super.onCreate(savedInstanceState)
        context = this
        setContentView(buildView())
        if (slideBackEnable) addSlideBack()
        setThemeColor()
    }

    /**
     * Views tagged "skin:tintBackgroundColor" and TextViews tagged "skin:textColor" get
     * ThemeCache.primary; views added after onCreate are not tinted.
     */
    private fun setThemeColor() {
        //获取全部子View
        val allChildViews =  getAllChildViews(window.decorView)

        //获取tintBackgroundColor标签的子view
        val backgroundTintViews = allChildViews.filter { it.tag == "skin:tintBackgroundColor" }

        //获取刻意改变字体颜色的子view
        val textColorTintViews = allChildViews.filter { it.tag == "skin:textColor" && it is TextView }

        backgroundTintViews.forEach {
            // For an ImageView the image is tinted instead of its background.
            if(it is ImageView)
                it.imageTintList = ColorStateList.valueOf(ThemeCache.primary)
            else
                it.backgroundTintList = ColorStateList.valueOf(ThemeCache.primary)
        }

        textColorTintViews.forEach {
            (it as? TextView)?.setTextColor(ThemeCache.primary)
        }
    }

    /**
     * Depth-first, each parent before its children, root excluded; a view that is not a ViewGroup
     * gives an empty list.
     */
    private fun getAllChildViews(view: View): List<View> {
        val children = mutableListOf<View>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                children += child
                children += getAllChildViews(child)
            }
        }
        return children
    }

    protected abstract fun buildView(): Int

    fun enableSlideBack(enable: Boolean) {
        slideBackEnable = enable
    }

    fun contentView(): View = findViewById(android.R.id.content)


    /**
     * When a swipe from the left edge fully opens, this calls onBackPressed and replaces the
     * transition with anim_none.
     */
    private fun addSlideBack() {
        SmartSwipe.wrap(this).addConsumer(backConsumer()).addListener(
            object : SimpleSwipeListener() {
                override fun onSwipeOpened(
                    wrapper: SmartSwipeWrapper?,
                    consumer: SwipeConsumer?,
                    direction: Int
                ) {
                    onBackPressed()
                    overridePendingTransition(
                        R.anim.anim_none,
                        R.anim.anim_none
                    )
                }
            }
        )
    }


    /**
     * A relative move factor of 0 keeps the page below still, and only drags from the left edge
     * start the swipe.
     */
    private fun backConsumer(): SwipeConsumer =
        ActivitySlidingBackConsumer(this)
            .setRelativeMoveFactor(0.0f)
            .setScrimColor(Color.parseColor("#80000000"))
            .setShadowColor(Color.TRANSPARENT)
            .setShadowSize(0)
            .setEdgeSize(100)
            .enableDirection(SwipeConsumer.DIRECTION_LEFT)


    /**
     * Replaces every systemUiVisibility flag with fullscreen layout and sticky immersive, so light
     * icons must be set again afterwards.
     */
    fun setImmersiveBar(lightStatusBar: Boolean = true) {
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        //移动端默认浅色主题
        if (lightStatusBar) setLightStatusBar()
    }

    fun setLightStatusBar() {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setDarkStatusBar() {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    private fun setWhiteStatusBar() {
        window.statusBarColor = Color.WHITE
        setLightStatusBar()
    }

    /**
     * Lets content draw behind a transparent navigation bar by adding the hide-navigation layout
     * flag to the existing ones.
     */
    fun setNavigationBar(){
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    /**
     * Needs a Toolbar with id toolbar holding a TextView toolbarTxt in the current layout; the
     * title shows in that TextView, not the action bar.
     */
    protected fun setToolbar(titleName: CharSequence) {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        //是否显示标题
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mToolbar.findViewById<TextView>(R.id.toolbarTxt).text = titleName
    }

    override fun onDestroy() {
        // Cancels coroutines launched on this activity before the framework tears it down.
        cancel()
        super.onDestroy()
    }
}
