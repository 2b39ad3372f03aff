/*
 * A list row that shows a fixed piece of text in a TextView from its own layout. Chainable setters
 * only record colour, size, gravity, weight, line mode, a styling hook and a click action. convert
 * copies them onto the bound row's textView and then hands over to the base Element. The companion
 * factories preset common combinations and a fixed row height.
 */
package com.brarato.ui.form

import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.ext.setBold
import com.brarato.form.model.Element
import kotlinx.android.synthetic.main.element_simple_text.view.textView

class TxtElement(val text: CharSequence) : Element<String>("", -1169083764) {

    /**
     * Both colours hold resource ids, not colour ints; findColor resolves them only when the row
     * is bound.
     */
    private var textColor = R.color.fontLight
    private var backColor = R.color.white
    /**
     * Passed to TextView.textSize, which reads the value as sp.
     */
    private var textSize = 12f
    private var gravity = Gravity.CENTER_VERTICAL
    private var bold = false
    private var singleLine = false
    /**
     * The hook runs after all built-in styling in convert, so it can override any of it.
     */
    private var custom: ((TextView) -> Unit)? = null
    private var action: (() -> Unit)? = null

    /**
     * This layout must provide the textView that convert looks up.
     */
    init {
        setLayoutId(R.layout.element_simple_text)
        setDecoration(false)
    }

    fun setTextColor(textColor: Int): TxtElement {
        this.textColor = textColor
        return this
    }

    fun setTextSize(textSize: Float): TxtElement {
        this.textSize = textSize
        return this
    }

    fun setGravity(gravity: Int): TxtElement {
        this.gravity = gravity
        return this
    }

    fun setBold(bold: Boolean): TxtElement {
        this.bold = bold
        return this
    }

    fun setBackgroundColor(backColor: Int): TxtElement {
        this.backColor = backColor
        return this
    }

    fun setSingleLine(singleLine: Boolean): TxtElement {
        this.singleLine = singleLine
        return this
    }

    /**
     * Only one hook is kept, so a later call replaces an earlier one; the same holds for action.
     */
    fun onFreeStyle(custom: (TextView) -> Unit): TxtElement {
        this.custom = custom
        return this
    }

    fun action(action: () -> Unit): TxtElement {
        this.action = action
        return this
    }

    /**
     * Each stored setting is written again on every bind, so a reused view takes this element's
     * values.
     */
    override fun convert(helper: BaseViewHolder) {
        with(helper.itemView) {
            textView.apply {
                text = this@TxtElement.text
                textSize = this@TxtElement.textSize
                setBold(bold)
                gravity = this@TxtElement.gravity
                setTextColor(findColor(textColor))
                setBackgroundColor(findColor(backColor))
                setSingleLine(singleLine)
                // Always trims at the end, so single-line text that overflows ends in an ellipsis.
                ellipsize = TextUtils.TruncateAt.END
                custom?.invoke(this)
                // A listener is installed even with no action, so a tap on the row is taken and
                // ignored.
                setOnClickListener { action?.invoke() }
            }
        }
        super.convert(helper)
    }

    companion object {

        /**
         * Horizontal centring replaces the default vertical centring, so the text sits at the top,
         * pushed down 15dp by the hook, inside an 80dp row.
         */
        fun slogan(text: CharSequence): TxtElement {
            val e = TxtElement(text)
            e.setTextSize(12f)
            e.setGravity(Gravity.CENTER_HORIZONTAL)
            e.setBackgroundColor(R.color.background)
            e.onFreeStyle {
                it.setPadding(0,15.dp, 0, 0)
            }
            e.setHeight {
                80.dp
            }
            return e
        }

        /**
         * Keeps the default light font colour and 12f size, on a 40dp row.
         */
        fun lightTitle(text: CharSequence): TxtElement {
            val e = TxtElement(text)
            e.setGravity(Gravity.CENTER_VERTICAL)
            e.setBackgroundColor(R.color.background)
            e.setHeight {
                40.dp
            }
            return e
        }

        /**
         * Dark text on the default white background, in a 50dp row.
         */
        fun item(text: CharSequence): TxtElement {
            val e = TxtElement(text)
            e.setTextColor(R.color.fontDark)
            e.setHeight {
                50.dp
            }
            return e
        }
    }

}
