/*
 * Shows a group of radio buttons, one per RadioModel option, and stores the checked option as the
 * element's value. convert rebuilds every button on each bind from the options' IDs, titles and
 * checked flags, so setOptions must come before the row is bound. The checked-change listener
 * keeps the options' checked flags in step with the group, and the next bind draws from those
 * flags.
 */
package com.brarato.form.model;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.brarato.base.cache.ThemeCache;
import com.brarato.base.utils.ResourceUtil;
import com.brarato.base.utils.ext.DimensionExtKt;
import com.brarato.form.R;
import com.brarato.form.model.helpers.RadioModel;

import java.util.List;

/**
 * Radio Group Element 的实现
 */
public class RadioButtonElement extends Element<RadioModel> {

    private RadioButtonElement(String title) {
        super(title, -2052793521);
        setLayoutId(R.layout.form_radio_button_element);
    }

    public static RadioButtonElement createInstance(String title) {
        return new RadioButtonElement(title);
    }


    @Override
    public void convert(BaseViewHolder viewHolder) {
        RadioGroup radioGroup = viewHolder.getView(R.id.radioGroup);
        // Removes the buttons and dividers of the previous bind, since the group may be rebound.
        radioGroup.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            RadioModel o = options.get(i);
            RadioButton radioButton = new RadioButton(getContext());
            // The option's ID becomes the view ID that the listener matches, so option IDs must be
            // distinct.
            radioButton.setId(o.getId());
            radioButton.setChecked(o.isChecked());
            radioButton.setText(o.getTitle());
            Drawable icon_yes = DrawableCompat.wrap(getContext().getDrawable(R.drawable.icon_yes));
            icon_yes.setTintList(ColorStateList.valueOf(ThemeCache.INSTANCE.getPrimary()));
            // The right-hand icon shows the theme-tinted icon_yes when checked and icon_no
            // otherwise. setBounds is needed because setCompoundDrawables draws nothing without
            // bounds.
            Drawable drawable = ResourceUtil.getSelectedDrawable(icon_yes, getContext().getDrawable(R.drawable.icon_no), android.R.attr.state_checked);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            radioButton.setCompoundDrawables(null, null, drawable, null);
            radioButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // An empty StateListDrawable removes the standard radio circle, leaving the right-hand
            // icon as the only marker.
            radioButton.setButtonDrawable(new StateListDrawable());
            radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.fontDark));
            int height = DimensionExtKt.getDp(60);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, height);
            radioButton.setLayoutParams(params);
            radioGroup.addView(radioButton);

            // 加分割线
            if (i != options.size() - 1) {
                View divider = new View(getContext());
                int DIVIDER_DP = DimensionExtKt.getDp(1);
                RadioGroup.LayoutParams dividerParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, DIVIDER_DP);
                divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorFormMasterDivider));
                divider.setLayoutParams(dividerParams);
                radioGroup.addView(divider);
            }

            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                for (RadioModel option : options) {
                    // Every option whose ID differs from the checked one has its flag cleared, so
                    // only the matching option stays marked.
                    if (option.getId() == checkedId) {
                        // a rebind re-adds the checked button, which is no new pick (and would redraw again)
                        if (option != getValue()) setValue(option);
                        option.setChecked(true);
                    } else {
                        option.setChecked(false);
                    }
                }
            });
        }

    }

    /**
     * Must be set before the first bind; convert iterates it directly.
     */
    private List<RadioModel> options;

    public RadioButtonElement setOptions(List<RadioModel> options) {
        this.options = options;
        return this;
    }
}
