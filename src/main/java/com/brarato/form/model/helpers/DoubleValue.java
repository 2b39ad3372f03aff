/*
 * Holds an immutable pair of picked values with value equality, so two picks of the same pair
 * compare equal and hash alike in sets or maps; either side may be null.
 */
package com.brarato.form.model.helpers;

import java.io.Serializable;
import java.util.Objects;

/**
 * The pair picked in a two-column picker. Two pairs are equal when both sides are.
 */
public class DoubleValue<L, R> implements Serializable {
    public final L l;
    public final R r;

    public DoubleValue(L l, R r) {
        this.l = l;
        this.r = r;
    }

    public static <L, R> DoubleValue<L, R> fromLR(L l, R r) {
        return new DoubleValue<>(l, r);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoubleValue)) return false;
        DoubleValue<?, ?> that = (DoubleValue<?, ?>) o;
        return Objects.equals(l, that.l) && Objects.equals(r, that.r);
    }

    @Override
    public int hashCode() {
        return Objects.hash(l, r);
    }

    @Override
    public String toString() {
        // Joins the sides with one space, and a null side prints as null: for example (a, null)
        // gives "a null".
        return l + " " + r;
    }
}
