/*
 * Builds a bottom-anchored dialog in one of two modes: a message with confirm and cancel buttons,
 * or a list of choices. The companion's show functions set the mode, title, content and callback
 * on a new instance and then call show. onCreate reads those fields to pick a layout and fill it,
 * so they must be set before the dialog is first shown. In pick mode, a non-empty title becomes an
 * extra bold first row. That row shifts adapter positions by one, and the click handler subtracts
 * it so callers get the index into their own list.
 */
package com.brarato.ui.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yfbx.adapter.bind
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setBold
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible

/**
 *
 *@desc  底部弹窗、上拉面板
 *
 */
internal class BottomSheet private constructor(context: Context) : BaseDialog(context) {

    /**
     * Receives the index, within the supplied items, of the tapped row; it is invoked before the
     * dialog dismisses.
     */
    internal var onPick: ((Int) -> Unit)? = null
    private var onConfirm: (() -> Unit)? = null
    /**
     * When the title is empty (the default), tip mode hides the title view and pick mode adds no
     * header row.
     */
    private var topic: CharSequence = ""
    private var msg: CharSequence = ""
    private val options: MutableList<CharSequence> = mutableListOf()
    private var positiveTxt: CharSequence = ""
    /**
     * Chooses both the layout and the setup routine in onCreate.
     */
    private var type: Int = TIP

    companion object {

        private const val TIP: Int = 0
        private const val PICK: Int = 1

        fun showPick(
            context: Context,
            items: List<CharSequence>,
            onPick: (Int) -> Unit
        ): BottomSheet {
            // Passes an empty title, so the list has no header row.
            return showPick(context, "", items, onPick)
        }

        fun showPick(
            context: Context,
            title: CharSequence,
            items: List<CharSequence>,
            onPick: (Int) -> Unit
        ): BottomSheet {
            return BottomSheet(context).apply {
                type = PICK
                topic = title
                options.addAll(items)
                this.onPick = onPick
                show()
            }
        }

        fun showTip(
            context: Context,
            msg: CharSequence,
            positiveTxt: CharSequence = "确定",
            onConfirm: () -> Unit
        ): BottomSheet {
            // Passes an empty title, so the title view is hidden.
            return showTip(context, "", msg, positiveTxt, onConfirm)
        }

        fun showTip(
            context: Context,
            title: CharSequence,
            msg: CharSequence,
            positiveTxt: CharSequence,
            onConfirm: () -> Unit
        ): BottomSheet {
            return BottomSheet(context).apply {
                type = TIP
                topic = title
                this.msg = msg
                this.positiveTxt = positiveTxt
                this.onConfirm = onConfirm
                show()
            }
        }
    }

    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any value other than PICK gets the tip layout, but the second when has no else branch,
        // so such a value would run no setup.
        when (type) {
            TIP -> {
                setContentView(R.layout.dialog_bottom_tip)
            }
            PICK -> {
                setContentView(R.layout.dialog_bottom_pick)
            }
            else -> {
                setContentView(R.layout.dialog_bottom_tip)
            }
        }
        when (type) {
            TIP -> {
                initTip()
            }
            PICK -> {
                initPick()
            }
        }
    }

    private fun initTip() {
        findViewById<LinearLayout>(R.id.tipBody).setCorner(8f)
        findViewById<TextView>(R.id.negativeBtn).apply {
            setCorner(8f)
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.titleTxt).apply {
            setVisible(hasTitle())
            text = topic
        }
        findViewById<TextView>(R.id.msgTxt).text = msg
        findViewById<TextView>(R.id.confirmBtn).setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.confirmBtn).text = positiveTxt
        // Confirm runs the callback and then dismisses, while the negative button only dismisses.
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
    }

    internal fun hasTitle(): Boolean {
        return topic.isNotEmpty()
    }

    private fun initPick() {
        findViewById<RecyclerView>(R.id.recyclerView).setCorner(8f)
        findViewById<TextView>(R.id.cancelBtn).apply {
            setCorner(8f)
            setOnClickListener { dismiss() }
        }
        findViewById<RecyclerView>(R.id.recyclerView).bind {
            if (hasTitle()) {
                addType<Any>(R.layout.item_bottom_sheet) { helper, _ ->
                    helper.itemView.findViewById<TextView>(R.id.textView).apply {
                        setBold(true)
                        text = topic
                    }
                }
                // The header is a plain Any object so the Any binder draws it, kept apart from the
                // CharSequence items.
                add(Any())
            }
            addType<CharSequence>(R.layout.item_bottom_sheet) { helper, item ->
                helper.itemView.findViewById<TextView>(R.id.textView).text = item
                helper.itemView.setOnClickListener {
                    // For example, with a title, tapping adapter row 3 reports index 2, which is
                    // the third entry in options.
                    val pos = if (hasTitle()) helper.adapterPosition - 1 else helper.adapterPosition
                    onPick?.invoke(pos)
                    dismiss()
                }
            }
            addAll(options)
            // String and SpannableString items reuse the CharSequence binder
            addType(String::class.java.name, getBinder(CharSequence::class.java.name))
            addType(SpannableString::class.java.name, getBinder(CharSequence::class.java.name))
        }
    }

    /**
     * Works together with gravity() to present the dialog as a sheet coming up from the bottom.
     */
    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
