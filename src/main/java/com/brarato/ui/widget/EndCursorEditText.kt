/*
 * Keeps the caret at the end of the text: whenever the selection collapses to one point, it moves
 * after the last character, while ranged selections stay as chosen.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.brarato.R

/**
 * 光标始终停留在文本末尾的输入框
 */
class EndCursorEditText @JvmOverloads constructor(context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyle) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        //重设selEnd
        if (selStart == selEnd) {
            if (text != null)
                setSelection(text?.length!!)
        }
    }
}
