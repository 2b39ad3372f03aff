/*
 * Shows the same follow-up popup as PopFollowUp but hides the action-type radio group, so the user
 * cannot pick a type and follow receives the initial value, 1.
 */
package com.brarato.modules.customer.ui.popupwindow;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.brarato.R;

public class HouseDevelopPopFollowUp extends PopFollowUp {

    public HouseDevelopPopFollowUp(IFollowUp iFollowUp) {
        super(iFollowUp);
    }

    @Override
    public void initPop(View contentView, PopupWindow popupWindow) {
        super.initPop(contentView, popupWindow);

        final RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);
        radioGroup.setVisibility(View.GONE);
    }
}
