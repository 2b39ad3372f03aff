package com.brarato.form.adapter;

import com.brarato.form.R;
import com.brarato.form.model.helpers.CheckModule;
import com.brarato.form.model.helpers.SmoothCheckBox;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The rows of the multi-choice dialog: each option's text and check box.
 */
public class MultiPickerAdapter<T extends CheckModule> extends BaseQuickAdapter<T, BaseViewHolder> {

    /** -1 means no limit; kept for the dialog, which enforces it. */
    private final int maxSelectSize;

    public MultiPickerAdapter(List<T> data, int maxSelectSize) {
        super(R.layout.form_item_multi_picker, data);
        this.maxSelectSize = maxSelectSize;
    }

    public int getMaxSelectSize() {
        return maxSelectSize;
    }

    /** How many options are checked. */
    public int selectedSize() {
        int n = 0;
        for (T item : getData()) {
            if (item.isChecked()) {
                n++;
            }
        }
        return n;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        helper.setText(R.id.elementTitle, item.getDescribe());
        SmoothCheckBox checkBox = helper.getView(R.id.smooth_checkbox);
        checkBox.setChecked(item.isChecked(), false);
    }
}
