/*
 * Binds an on/off row: convert shows the stored Boolean on the switch, locks the switch when the
 * element is disabled and sends each toggle back through updateValue.
 */
package com.brarato.form.model;

import androidx.appcompat.widget.SwitchCompat;

import com.brarato.form.R;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * An on/off row; the value is the switch's state (null shows off).
 */
public class SwitchElement extends Element<Boolean> {

    public SwitchElement(String tag) {
        super(tag, 1316357242);
        setLayoutId(R.layout.form_switch_element);
    }

    public static SwitchElement newInstance(String tag) {
        return new SwitchElement(tag);
    }

    @Override
    public void convert(BaseViewHolder helper) {
        super.convert(helper);
        SwitchCompat switchView = helper.getView(R.id.elementSwitch);
        // Detach first, or setChecked would fire the listener left by the previous binding and
        // write a stale state into that element.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(Boolean.TRUE.equals(getValue()));
        switchView.setEnabled(!isDisabled());
        switchView.setOnCheckedChangeListener((v, checked) -> updateValue(checked, false));
    }
}
