/*
 * Builds a two-button message dialog. Text, layout and callbacks are first stored in fields and
 * only reach the views in onCreate, so each setter returns the dialog for chaining and must be
 * called before the first show. The show and showTip overloads fill several fields and call show()
 * in one step. A null or empty title hides the title row, and a null or empty negative text hides
 * the cancel button.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_alert.*

//消息弹窗，带取消和确定按钮
class TipDialog(context: Context) : BaseDialog(context) {

    // These values are copied into the views only in onCreate. Dialog runs onCreate once per
    // instance, so changing them after the first show has no visible effect.
    private var title: String? = null
    private var msg: CharSequence? = null

    private var lineSpace = 0f
    private var gravity = Gravity.CENTER
    private var cancelable = false

    private var positiveAction: (() -> Unit)? = null
    private var negativeAction: (() -> Unit)? = null
    // Null or empty hides the cancel button; the default shows it with this text.
    private var negativeTxt: String? = "取消"
    private var positiveTxt = "确定"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert)

        // This runs at show time and applies the value from cancelable(), which defaults to false.
        setCancelable(cancelable)

        titleTxt.text = title
        titleTxt.paint.isFakeBoldText = true
        if (title.isNullOrEmpty()) {
            titleTxt.visibility = View.GONE
        }

        msgTxt.text = msg

        //仅显示内容时，取消默认样式
        if (title.isNullOrEmpty()) {
            msgTxt.textSize = 16f
            msgTxt.paint.isFakeBoldText = true
        }
        msgTxt.gravity = gravity
        // lineSpace is added to each line's height in pixels with a multiplier of 1, so the
        // default 0 keeps normal spacing.
        msgTxt.setLineSpacing(lineSpace, 1f)

        negativeBtn.text = negativeTxt
        if (negativeTxt.isNullOrEmpty()) {
            negativeBtn.visibility = View.GONE
        }
        positiveBtn.text = positiveTxt
        positiveBtn.setTextColor(ThemeCache.primary)
        // The action runs before dismiss, and the dialog closes even when no action was set.
        positiveBtn.setOnClickListener {
            positiveAction?.invoke()
            dismiss()
        }

        negativeBtn.setOnClickListener {
            negativeAction?.invoke()
            dismiss()
        }
    }


    // Besides storing the field for onCreate, this calls setCancelable directly, so it also takes
    // effect after creation.
    fun cancelable(cancelable: Boolean): TipDialog {
        this.cancelable = cancelable
        setCancelable(cancelable)
        return this
    }

    fun title(title: String?): TipDialog {
        this.title = title
        return this
    }

    fun message(msg: CharSequence): TipDialog {
        this.msg = msg
        return this
    }

    fun setGravity(gravity: Int): TipDialog {
        this.gravity = gravity
        return this
    }

    fun setLineSpace(space: Float): TipDialog {
        lineSpace = space
        return this
    }

    fun negativeTxt(text: String?): TipDialog {
        this.negativeTxt = text
        return this
    }

    fun positiveTxt(text: String): TipDialog {
        this.positiveTxt = text
        return this
    }

    fun onPositive(positiveAction: () -> Unit): TipDialog {
        this.positiveAction = positiveAction
        return this
    }

    fun onNegative(negativeAction: () -> Unit): TipDialog {
        this.negativeAction = negativeAction
        return this
    }

    fun show(title: String, msg: CharSequence, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveAction = positiveAction
        show()
        return this
    }

    // No title is set here, so on a fresh dialog the title row is hidden and the message shows at
    // 16sp bold.
    fun show(msg: CharSequence, positiveAction: (() -> Unit)? = null): TipDialog {
        this.msg = msg
        this.positiveAction = positiveAction
        show()
        return this
    }


    fun showTip(title: String, msg: CharSequence, positiveTxt: String = "我知道了", positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveAction = positiveAction
        // The empty string hides the cancel button, leaving only the positive one.
        negativeTxt = ""
        this.positiveTxt = positiveTxt
        show()
        return this
    }

    fun show(title: String, msg: CharSequence, negativeTxt: String, positiveTxt: String, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.positiveTxt = positiveTxt
        this.negativeTxt = negativeTxt
        this.positiveAction = positiveAction
        show()
        return this
    }

    fun show(title: String, msg: CharSequence, gravity: Int, lineSpace: Float, positiveAction: (() -> Unit)? = null): TipDialog {
        this.title = title
        this.msg = msg
        this.gravity = gravity
        this.lineSpace = lineSpace
        this.positiveAction = positiveAction
        show()
        return this
    }
}
