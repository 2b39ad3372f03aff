/*
 * Shows a bottom-anchored dialog that lists the given beans, with an optional title and a cancel
 * row. onCreate inflates the layout and fills a RecyclerView adapter with the whole list. Each row
 * click reports the bean and its adapter position to the caller, then closes the dialog.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import com.brarato.service.entity.bean.BottomSheetBean

class BottomSheetDialog(context: Context,
                        private val mList: List<BottomSheetBean>,
                        private val title: String?,
                        internal val onItemClickerListener: (BottomSheetBean, Int) -> Unit
) : BaseDialog(context) {

    /**
     * Unwraps the platform result with !!, so a missing id throws at once in onCreate instead of
     * returning null.
     */
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id)!!

    override fun gravity(): Int = Gravity.BOTTOM
    override fun anim(): Int = R.style.AnimFromBottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottom_dialog_sheet)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvCancle = findViewById<TextView>(R.id.tv_cancel)
        val body = findViewById<LinearLayout>(R.id.body)

        body.setCorner(10f)

        // Only a null title hides the header; an empty string keeps it visible with no text.
        if (title == null) {
            tvTitle.setVisible(false)
        } else {
            tvTitle.text = title
        }

        tvCancle.onClick { dismiss() }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter<BottomSheetBean>(R.layout.item_bottom_sheet) { helper, item ->
            val itemView = helper.itemView
            val tv = itemView.findViewById<TextView>(R.id.textView)
            tv.text = item.description
            // A row uses its own colour when item.color is set, resolved through findColor, and
            // falls back to the theme primary colour when it is null.
            tv.setTextColor(item.color?.let { findColor(it) } ?: ThemeCache.primary)

            tv.setOnClickListener {
                // The position is read at click time. The callback runs before dismiss, so it
                // executes while the dialog is still showing.
                onItemClickerListener(item, helper.adapterPosition)
                dismiss()
            }

        }.apply { addAll(mList) }
    }


}
