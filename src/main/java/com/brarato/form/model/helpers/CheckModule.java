package com.brarato.form.model.helpers;

/**
 * An option of a MultiPickerElement: its id, its text and whether it is checked.
 */
public interface CheckModule {
    int getID();

    String getDescribe();

    boolean isChecked();

    void setChecked(boolean checked);
}
