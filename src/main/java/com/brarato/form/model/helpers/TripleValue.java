/*
 * Holds three immutable picked values, compared and hashed on all three sides together, so equal
 * picks match in sets and maps; any side may be null.
 */
package com.brarato.form.model.helpers;

import java.io.Serializable;
import java.util.Objects;

/**
 * The three values picked in a three-column picker.
 */
public class TripleValue<L, C, R> implements Serializable {
    public final L l;
    public final C c;
    public final R r;

    public TripleValue(L l, C c, R r) {
        this.l = l;
        this.c = c;
        this.r = r;
    }

    public static <L, C, R> TripleValue<L, C, R> fromLCR(L l, C c, R r) {
        return new TripleValue<>(l, c, r);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TripleValue)) return false;
        TripleValue<?, ?, ?> that = (TripleValue<?, ?, ?>) o;
        return Objects.equals(l, that.l) && Objects.equals(c, that.c) && Objects.equals(r, that.r);
    }

    @Override
    public int hashCode() {
        return Objects.hash(l, c, r);
    }

    @Override
    public String toString() {
        // Joins the sides with single spaces, and a null side prints as null: for example (1,
        // null, 3) gives "1 null 3".
        return l + " " + c + " " + r;
    }
}
