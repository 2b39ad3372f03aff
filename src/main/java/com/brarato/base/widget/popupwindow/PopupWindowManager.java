package com.brarato.base.widget.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Shows BasePop popups; the caller keeps the returned window to dismiss it.
 */
public class PopupWindowManager {

    private static final PopupWindowManager instance = new PopupWindowManager();

    public static PopupWindowManager getInstance() {
        return instance;
    }

    public PopupWindow showPop(BasePop pop, int width, int height, View anchor, int gravity, int x, int y) {
        return pop.showPop(width, height, anchor, gravity, x, y);
    }
}
