package com.brarato.form.model.helpers;

/**
 * Turns an A into a B: display texts, server values and parsed input.
 */
public interface Convert<A, B> {
    B apply(A a);
}
