package com.brarato.form.model;

/**
 * A picker-looking row whose text is set from outside; a tap runs its onClick consumers (for
 * example to open an editing screen).
 */
public class TextPickerElement extends BasePickerElement<String> {

    public TextPickerElement(String tag) {
        super(tag, 1316357239);
        setNoValueDisplayText("");
    }

    public static TextPickerElement createInstance(String tag) {
        return new TextPickerElement(tag);
    }
}
