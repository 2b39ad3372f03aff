/*
 * Each showPop call inflates a fresh content view, puts it in a focusable window and hands both to
 * initPop only after the window is on screen, so a subclass binds views in a visible popup and can
 * dismiss it itself. The alpha of the activity's window is the state that showPop shares with the
 * dismiss listener.
 */
package com.brarato.base.widget.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

/**
 * A popup of one layout: showPop builds the window, shows it and hands its content view to
 * initPop. The screen behind is dimmed while it shows.
 */
public abstract class BasePop {

    protected Activity activity;
    @LayoutRes
    protected int resource;

    public BasePop(Activity activity, @LayoutRes int resource) {
        this.activity = activity;
        this.resource = resource;
    }

    public abstract void initPop(View popupView, PopupWindow popupWindow);

    public PopupWindow showPop(int width, int height, View anchor, int gravity, int x, int y) {
        View contentView = activity.getLayoutInflater().inflate(resource, null);
        PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        setBackgroundAlpha(0.8f);
        // Restoring the alpha in the dismiss listener undoes the dimming however the window
        // closes, whether by an outside touch or by initPop's own code.
        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
        popupWindow.showAtLocation(anchor, gravity, x, y);
        initPop(contentView, popupWindow);
        return popupWindow;
    }

    protected void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
