package com.brarato.filter.models;

/**
 * One row of a filter list: its option (null for the "不限" row) and whether it is checked.
 */
public class ListEntity<T> {

    private boolean checked;
    private T data;

    public ListEntity(boolean isChecked) {
        this.checked = isChecked;
    }

    public ListEntity(T data) {
        this.data = data;
    }

    public ListEntity(boolean isChecked, T data) {
        this.checked = isChecked;
        this.data = data;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public T getData() {
        return data;
    }
}
