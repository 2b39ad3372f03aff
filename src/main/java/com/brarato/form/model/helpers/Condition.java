package com.brarato.form.model.helpers;

import com.brarato.form.helper.Form;

/**
 * A test on the whole form, for hiding or disabling an element. It runs again whenever an element
 * whose tag the element lists changes its value.
 */
public interface Condition {
    boolean execute(Form form);
}
