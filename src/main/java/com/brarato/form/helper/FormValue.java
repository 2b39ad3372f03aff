package com.brarato.form.helper;

import java.util.HashMap;

/**
 * A value that knows its own server fields; an element holding one sends toServer().
 */
public interface FormValue {
    HashMap<String, Object> toServer();
}
