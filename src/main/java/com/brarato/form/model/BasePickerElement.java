package com.brarato.form.model;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brarato.form.R;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A row of title, picked value and an arrow; subclasses open their picker from onClick. The
 * value text is light while nothing is picked or the row is disabled.
 */
public abstract class BasePickerElement<T> extends Element<T> {

    public BasePickerElement(String tag, int itemType) {
        super(tag, itemType);
        setLayoutId(R.layout.form_picker_element);
        setNoValueDisplayText("请选择");
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        TextView valueView = helper.getView(R.id.elementValue);
        valueView.setText(getDisplayValue());
        boolean light = getValue() == null || isDisabled();
        valueView.setTextColor(ContextCompat.getColor(getContext(), light ? R.color.fontLight : R.color.fontDark));
        ImageView arrow = helper.getView(R.id.elementArrow);
        arrow.setVisibility(isDisabled() ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
    }
}
