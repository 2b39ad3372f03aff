/*
 * Binds a read-only row in convert by handing the CharSequence value to the TextView as it is, so
 * any spans in it are drawn.
 */
package com.brarato.form.model;

import android.widget.TextView;

import com.brarato.form.R;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A read-only row whose text may carry spans (colours, html).
 */
public class TextCharSequenceElement extends Element<CharSequence> {

    public TextCharSequenceElement(String tag) {
        super(tag, 1316357238);
        setLayoutId(R.layout.form_text_element);
    }

    public static TextCharSequenceElement createInstance(String tag) {
        return new TextCharSequenceElement(tag);
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        TextView valueView = helper.getView(R.id.elementValue);
        CharSequence value = getValue();
        // Null falls back to the element's no-value display text rather than leaving the view
        // empty.
        valueView.setText(value == null ? getNoValueDisplayText() : value);
    }
}
