/*
 * Shows a header row whose right-hand text is the element's value, in a chosen or default colour,
 * and which can hide that text. getServerValue is overridden so the header adds no field to the
 * form's server map.
 */
package com.brarato.form.model;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brarato.form.R;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.Map;

/**
 * A section header: its title on the left and its value on the right. The title is its tag too.
 * It sends nothing to the server.
 */
public class CommonBothHeader extends Element<String> {

    /**
     * Zero means no colour was set, and convert then falls back to fontDark.
     */
    private int rightTextColor;
    private boolean rightShow = true;

    private CommonBothHeader(String title) {
        super(title, 1316357245);
        setLayoutId(R.layout.form_common_both_header);
        setTitle(title);
    }

    public static CommonBothHeader instance(String title) {
        return new CommonBothHeader(title);
    }

    public CommonBothHeader setRightTextColor(int color) {
        this.rightTextColor = color;
        return this;
    }

    public CommonBothHeader setRightShow(boolean show) {
        this.rightShow = show;
        return this;
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        TextView right = helper.getView(R.id.elementValue);
        right.setText(getValue());
        right.setTextColor(rightTextColor != 0 ? rightTextColor : ContextCompat.getColor(getContext(), R.color.fontDark));
        // GONE rather than INVISIBLE, so the hidden right text takes no room.
        right.setVisibility(rightShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public Map<String, ?> getServerValue() {
        // Replaces the default tag-to-value map, which would otherwise send the title as a key.
        return Collections.emptyMap();
    }
}
