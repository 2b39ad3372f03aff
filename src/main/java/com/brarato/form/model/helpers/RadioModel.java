package com.brarato.form.model.helpers;

import java.io.Serializable;

/**
 * One option of a RadioButtonElement; its id is also the id of its button.
 */
public class RadioModel implements Serializable {
    private int id;
    private String title;
    private boolean checked;

    public RadioModel(int id, String title, boolean checked) {
        this.id = id;
        this.title = title;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
