package com.brarato.form.model;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brarato.form.R;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A read-only row: title on the left, text on the right.
 */
public class TextElement extends Element<String> {

    public TextElement(String tag) {
        super(tag, 1316357237);
        setLayoutId(R.layout.form_text_element);
    }

    public static TextElement createInstance(String tag) {
        return new TextElement(tag);
    }

    /** A disabled text row showing value under title; it sends nothing to the server. */
    public static TextElement disable(String title, String value) {
        TextElement e = new TextElement(null);
        e.setTitle(title);
        e.setValue(value);
        e.disable(true);
        return e;
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        TextView valueView = helper.getView(R.id.elementValue);
        valueView.setText(getDisplayValue());
        valueView.setTextColor(ContextCompat.getColor(getContext(), isDisabled() ? R.color.fontLight : R.color.fontDark));
    }
}
