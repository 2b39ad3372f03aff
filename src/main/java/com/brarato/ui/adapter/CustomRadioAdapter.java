package com.brarato.ui.adapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brarato.R;
import com.brarato.base.cache.ThemeCache;
import com.brarato.ui.widget.Radio;

import java.util.List;

/**
 * Options of a radio group as chips: a checked one in the theme colour. Type 1 (default) is the
 * fixed-width grid cell of CustomRadioGroup, type 2 a chip that wraps its text for a horizontal row.
 */
public class CustomRadioAdapter extends BaseQuickAdapter<Radio, BaseViewHolder> {
    private int type = 1;

    public CustomRadioAdapter(List<Radio> data) {
        super(R.layout.item_custom_radio, data);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Radio item) {
        helper.setText(R.id.radioTxt, item.getName());
        helper.setTextColor(R.id.radioTxt, item.getChecked() ? ThemeCache.INSTANCE.getPrimary()
                : ContextCompat.getColor(mContext, R.color.fontDark));
        helper.setBackgroundRes(R.id.radioTxt, item.getChecked() ? R.drawable.bg_radio_checked : R.drawable.bg_radio_normal);
        android.view.ViewGroup.LayoutParams lp = helper.getView(R.id.radioTxt).getLayoutParams();
        lp.width = type == 2 ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (74 * mContext.getResources().getDisplayMetrics().density);
        helper.getView(R.id.radioTxt).setLayoutParams(lp);
    }
}
