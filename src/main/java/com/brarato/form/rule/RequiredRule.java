package com.brarato.form.rule;

import com.brarato.base.utils.EmptyUtils;

/**
 * Fails on a missing value: null, or an empty text, list, map or array.
 */
public class RequiredRule<T> extends Rule<T> {

    private final String msg;

    public RequiredRule(String msg) {
        this.msg = msg;
    }

    public static <T> RequiredRule<T> required(String msg) {
        return new RequiredRule<>(msg);
    }

    @Override
    public String isValid(T value) {
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty() ? msg : null;
        }
        return EmptyUtils.isEmpty(value) ? msg : null;
    }
}
