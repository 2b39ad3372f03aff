package com.brarato.service.entity.litepal;

import com.brarato.form.model.helpers.CheckModule;
import java.io.Serializable;
import org.jetbrains.annotations.NotNull;

/**
 * An option of the preference lists of features, amenities and accounts (id, name and its
 * state). It is shaped for MultiPickerElement's options (getID, getDescribe, isChecked) and, as an
 * account, for the pickers of IdentifiableModel (getID, getDescription); no id reads as 0.
 */
public class Feature implements Serializable, CheckModule, IdentifiableModel {

    private Integer id;
    private String name;
    private int status;
    private int type;
    private int level;
    private boolean checked;

    public int getID() {
        return id == null ? 0 : id;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return name;
    }

    @NotNull
    @Override
    public String getDescription() {
        return name == null ? "" : name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return name;
    }
}
