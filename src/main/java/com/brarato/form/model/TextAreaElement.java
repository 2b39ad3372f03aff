/*
 * Binds a multi-line text row in convert. The optional sub text, its end icon and its click action
 * are set on one view. The EditText is then refilled and given a fresh watcher that writes each
 * edit back with updateValue. The current watcher is kept in the EditText's own tag, so the next
 * binding can remove it first.
 */
package com.brarato.form.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brarato.form.R;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Multi-line text input under its title. Typed text becomes the value as it is typed. An optional
 * sub text (with an icon after it) at the right of the title runs the ClickAction.
 */
public class TextAreaElement extends Element<String> {

    public interface ClickAction {
        void onClick(TextAreaElement element);
    }

    /**
     * Shown only while the element is enabled; a disabled row shows its own fixed hint instead.
     */
    private String hint = "请输入";
    private String subText;
    private int minLine = 3;
    private int maxLine = 6;
    /**
     * 0 leaves the sub text without an icon, since the compound drawable call treats 0 as no
     * drawable.
     */
    private int drawableEnd;
    private ClickAction action;

    public TextAreaElement(String tag) {
        super(tag, 1316357241);
        setLayoutId(R.layout.form_text_area_element);
    }

    public static TextAreaElement createInstance(String tag) {
        return new TextAreaElement(tag);
    }

    public String getHint() {
        return hint;
    }

    public TextAreaElement setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public TextAreaElement setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public TextAreaElement setMinLine(int minLine) {
        this.minLine = minLine;
        return this;
    }

    public TextAreaElement setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        return this;
    }

    /** Icon after the sub text. */
    public TextAreaElement setDrawableEnd(int drawableEnd) {
        this.drawableEnd = drawableEnd;
        return this;
    }

    public TextAreaElement onAction(ClickAction action) {
        this.action = action;
        return this;
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        TextView sub = helper.getView(R.id.elementSubText);
        sub.setVisibility(subText == null ? View.GONE : View.VISIBLE);
        sub.setText(subText);
        sub.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableEnd, 0);
        // Always reassigned, even to null, so a recycled row drops the previous element's action.
        sub.setOnClickListener(action == null ? null : v -> action.onClick(this));

        EditText edit = helper.getView(R.id.elementValue);
        // a recycled row still carries the watcher of the element bound before
        Object old = edit.getTag(R.id.elementValue);
        // Removing it before setText matters: otherwise the old watcher would write this element's
        // text into the element bound before.
        if (old instanceof TextWatcher) {
            edit.removeTextChangedListener((TextWatcher) old);
        }
        edit.setText(getValue());
        edit.setHint(isDisabled() ? "未填写" : hint);
        edit.setMinLines(minLine);
        edit.setMaxLines(maxLine);
        edit.setEnabled(!isDisabled());
        edit.setTextColor(ContextCompat.getColor(getContext(), isDisabled() ? R.color.fontLight : R.color.fontDark));
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is stored as null, so clearing the field leaves no value, the same as
                // never typing.
                updateValue(s.length() == 0 ? null : s.toString(), false);
            }
        };
        edit.addTextChangedListener(watcher);
        // Stored on the view under the field's own id, for the removal at the next binding.
        edit.setTag(R.id.elementValue, watcher);
    }
}
