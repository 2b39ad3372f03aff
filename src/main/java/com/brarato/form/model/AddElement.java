package com.brarato.form.model;

import com.brarato.form.R;
import com.brarato.form.helper.Form;

/**
 * The "添加" row under a list of repeated rows. A tap makes a new row with the Adder, passes it
 * through Pre (when given) and puts it right above this row. Rows are numbered from 0 in the
 * order they are made, so their tags stay distinct after a row is deleted; a row deletes itself
 * with Form.deleteFormElement.
 */
public class AddElement extends Element<Object> {

    /** Makes the row with this number; null makes none. */
    public interface Adder {
        Element<?> make(int index);
    }

    /** Prepares a row before it is added; null leaves it out. */
    public interface Pre {
        Element<?> apply(Element<?> element);
    }

    private final Adder adder;
    private final Pre pre;
    private int nextIndex;

    private AddElement(String tag, Adder adder, Pre pre) {
        super(tag, 1316357243);
        this.adder = adder;
        this.pre = pre;
        setLayoutId(R.layout.form_add_element);
        setTitle("添加");
        onClick(e -> addRow());
    }

    public static AddElement createElement(String tag, Adder adder, Pre pre) {
        return new AddElement(tag, adder, pre);
    }

    /** Adds one row above this one; returns it, or null when none was made. */
    public Element<?> addRow() {
        Form form = getForm();
        if (form == null || isDisabled()) {
            return null;
        }
        Element<?> row = adder.make(nextIndex++);
        if (row != null && pre != null) {
            row = pre.apply(row);
        }
        if (row != null) {
            form.insertElement(form.indexOf(this), row);
        }
        return row;
    }
}
