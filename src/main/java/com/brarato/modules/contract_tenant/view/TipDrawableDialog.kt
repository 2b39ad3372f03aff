/*
 * A builder-style tip dialog. The chained setters store the title, an optional top drawable and
 * tint color, the message, gravity, line spacing, button texts and actions, and each returns this
 * same instance. onCreate applies the stored values when the dialog is first shown, so the setters
 * must be called before that. An empty title hides the title and turns the message into 16sp bold
 * text. An empty negative text hides that button. Each button runs its action and then dismisses.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_drawable.*

class TipDrawableDialog(context: Context) : BaseDialog(context) {

    private var positiveTxt = "确定"
    // Empty by default, so the negative button stays hidden unless negativeTxt gets non-empty
    // text.
    private var negativeTxt = ""

    private var msg: CharSequence? = null

    private var negativeAction: (() -> Unit)? = null
    private var positiveAction: (() -> Unit)? = null
    private var title: String? = null

    private var resId: Int? = null
    private var colorInt: Int? = null

    private var lineSpace: Float = 0f

    private var gravity: Int = Gravity.CENTER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_drawable)
        titleTxt.text = title
        with(titleTxt) {
            paint.setFakeBoldText(true)
        }
        if (TextUtils.isEmpty(title))
            titleTxt.setVisibility(View.GONE)

        resId?.let {
            // The drawable sits above the title text. The color is applied only when a drawable
            // was given, and it sets both the text color and the background tint. If the title is
            // empty, the view is already gone, so the icon is hidden too.
            titleTxt.setCompoundDrawablesWithIntrinsicBounds(0, it, 0, 0)
            titleTxt.compoundDrawablePadding = 10.dp
            colorInt?.let {
                colorInt -> titleTxt.setTextColor(colorInt)
                titleTxt.backgroundTintList = ColorStateList.valueOf(colorInt)
            }
        }

        msgTxt.text = msg
        // With no title, the message takes its place as the emphasized text.
        if (TextUtils.isEmpty(title)) {
            msgTxt.setTextSize(16f)
            msgTxt.paint.setFakeBoldText(true)
        }

        msgTxt.setGravity(gravity)
        // The extra spacing from setLineSpace is combined with a fixed 1.2 multiplier; with the
        // default of 0, lines are 1.2 times normal height.
        msgTxt.setLineSpacing(lineSpace, 1.2f)
        negativeBtn.text = negativeTxt
        if (TextUtils.isEmpty(negativeTxt))
            negativeBtn.setVisibility(View.GONE)

        positiveBtn.text = positiveTxt
        positiveBtn.setTextColor(ThemeCache.primary)

        positiveBtn.setOnClickListener {
            positiveAction?.invoke()
            dismiss()
        }

        negativeBtn.setOnClickListener {
            negativeAction?.invoke()
            dismiss()
        }
    }

    fun cancelable(cancelable: Boolean): TipDrawableDialog {
        this.setCancelable(cancelable)
        return this
    }

    // A null or empty title hides the whole title view, including this drawable.
    fun titleDrawable(title: String?, resId: Int, colorInt: Int): TipDrawableDialog {
        this.title = title
        this.resId = resId
        this.colorInt = colorInt
        return this
    }

    fun title(title: String?): TipDrawableDialog {
        this.title = title
        return this
    }

    fun message(msg: CharSequence): TipDrawableDialog {
        this.msg = msg
        return this
    }

    fun setGravity(gravity: Int): TipDrawableDialog {
        this.gravity = gravity
        return this
    }

    fun setLineSpace(space: Float): TipDrawableDialog {
        this.lineSpace = space
        return this
    }

    fun negativeTxt(text: String): TipDrawableDialog {
        this.negativeTxt = text
        return this
    }

    fun positiveTxt(text: String): TipDrawableDialog {
        this.positiveTxt = text
        return this
    }

    fun onPositive(positiveAction: () -> Unit): TipDrawableDialog {
        this.positiveAction = positiveAction
        return this
    }

    fun onNegative(negativeAction: () -> Unit): TipDrawableDialog {
        this.negativeAction = negativeAction
        return this
    }
}
