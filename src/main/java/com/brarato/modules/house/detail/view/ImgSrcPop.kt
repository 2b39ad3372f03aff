/*
 * Shows a bottom popup with album, camera and cancel rows. show stores a callback, dims the host
 * activity window to half opacity and shows the popup at the bottom. Album passes 0 and camera
 * passes 1 to the callback, while cancel only dismisses. The dismiss listener restores full
 * opacity.
 */
package com.brarato.modules.house.detail.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor

class ImgSrcPop(val context: Context) : PopupWindow(context) {

  /**
   * Stays null until show is called, so a click before then invokes nothing.
   */
  private var listener: ((Int) -> Unit)? = null

  init {
    width = matchParent()
    height = wrapContent()
    contentView = onCreate()
    animationStyle = R.style.AnimFromBottom
    // A non-null background, together with isOutsideTouchable, lets outside touches dismiss the
    // popup.
    setBackgroundDrawable(ColorDrawable())
    isOutsideTouchable = true
    isFocusable = true
    isTouchable = true
    // Every dismissal path, whether a row, an outside touch or back, undoes the dimming.
    setOnDismissListener {
      setBackgroundAlpha(1f)
    }
  }

  private fun onCreate(): View {
    val layout = LinearLayout(context)
    val params = LinearLayout.LayoutParams(matchParent(), wrapContent())
    layout.orientation = LinearLayout.VERTICAL
    layout.layoutParams = params
    layout.setBackgroundColor(Color.WHITE)

    val album = getItemText("从相册选择")
    val camera = getItemText("拍照")
    val cancel = getItemText("取消")



    // The callback runs before dismiss, while the popup is still showing.
    album.setOnClickListener {
      listener?.invoke(0)
      dismiss()
    }

    camera.setOnClickListener {
      listener?.invoke(1)
      dismiss()
    }

    cancel.setOnClickListener {
      dismiss()
    }

    layout.addView(album)
    layout.addView(camera)
    layout.addView(cancel)
    return layout

  }

  /**
   * Each row is full width and centered, with 16sp text and 16dp padding above and below.
   */
  private fun getItemText(text: String): TextView {
    val textView = TextView(context)
    textView.layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
    textView.text = text
    textView.textSize = 16f
    textView.setTextColor(findColor(R.color.fontDark))
    textView.setPadding(0, 16.dp, 0, 16.dp)
    textView.gravity = Gravity.CENTER
    return textView
  }

  fun show(listener: (Int) -> Unit) {
    setBackgroundAlpha(0.5f)
    this.listener = listener
    // With a non-Activity context, the listener is stored but nothing is shown or dimmed.
    if (context is Activity) {
      showAtLocation((context as Activity).window.decorView, Gravity.BOTTOM, 0, 0)
    }
  }

  /**
   * 设置背景透明度
   *
   * @param bgAlpha 透明度0~1
   */
  private fun setBackgroundAlpha(bgAlpha: Float) {
    if (context is Activity) {
      // Changing alpha in the window attributes dims the whole activity window, and assigning the
      // attributes back applies it.
      val lp = (context as Activity).window.attributes
      lp.alpha = bgAlpha
      (context as Activity).window.attributes = lp
    }
  }
}
