/*
 * Shows a horizontal, scrollable row of chip labels built from a list of options, with one chip
 * highlighted as the element's value. setOptions feeds the inner adapter and reloads. convert maps
 * the current value back to an index, and tapping a chip stores that option through setValue and
 * redraws the chips.
 */
package com.brarato.ui.form

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp
import com.brarato.ext.setTxtColor
import com.brarato.form.model.Element

class LabelElement<T>(tag: String) : Element<T>(tag, -1986227832) {
    private val adapter = LabelAdapter()
    /**
     * Adapter position of the highlighted chip, shared with LabelAdapter and recomputed from the
     * value on every convert.
     */
    private var selected = 0
    private var converter: ((T) -> String?)? = null

    init {
        setLayoutId(R.layout.element_horizontal_recycler)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // indexOf compares with equals: options [A, B, C] and value B give 1. A null value falls
        // back to 0, highlighting the first chip. A value not among the options gives -1, so no
        // chip is highlighted.
        selected = value?.let { adapter.data.indexOf(it) } ?: 0
        recyclerView.adapter = adapter
        recyclerView.scrollToPosition(selected)
    }

    inner class LabelAdapter : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_label_element) {
        /**
         * Each drawable is built once per adapter and shared by its chips; only the selected chip
         * gets the theme-colored stroke.
         */
        private val shapeThemeDrawable by lazy {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(1.dp, ThemeCache.primary) //边框外的颜色
                setColor(Color.WHITE) //内部填充颜色
                cornerRadius = 50f
            }
        }

        private val shapeNormalDrawable by lazy {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(1.dp, Color.LTGRAY) //边框外的颜色
                setColor(Color.WHITE) //内部填充颜色
                cornerRadius = 50f
            }
        }

        override fun convert(helper: BaseViewHolder, item: T) {
            val labelTxt = helper.getView<TextView>(R.id.labelTxt)
            item?.let { labelTxt?.text = converter?.invoke(it) }
            if (selected == helper.adapterPosition) {
                labelTxt?.setTextColor(ThemeCache.primary)
                labelTxt?.background = shapeThemeDrawable
            } else {
                labelTxt?.setTxtColor(R.color.fontDark)
                labelTxt?.background = shapeNormalDrawable
            }
            labelTxt?.setOnClickListener {
                // Tapping the selected chip does nothing; otherwise notifyDataSetChanged redraws
                // all chips so the old one loses its highlight.
                if (selected != helper.adapterPosition) {
                    selected = helper.adapterPosition
                    setValue(item)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 设置选项
     */
    fun setOptions(options: List<T>?): LabelElement<T> {
        adapter.setNewData(options)
        reload()
        return this
    }

    /**
     * 设置如何展示显示为字符串
     */
    fun setOptionToString(converter: (T) -> String?): LabelElement<T> {
        this.converter = converter
        return this
    }
}
