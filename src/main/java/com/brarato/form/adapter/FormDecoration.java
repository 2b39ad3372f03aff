package com.brarato.form.adapter;

/**
 * The divider of form rows: as ElementDecoration, across the full width.
 */
public class FormDecoration extends ElementDecoration {
    @Override
    protected float insetDp() {
        return 0f;
    }
}
