package com.brarato.form.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Small TextView helpers of the form rows.
 */
public class TextViewUtil {

    /** Puts a star of starColor before the text, unless it starts with one already. */
    public static void addStarOnText(TextView textView, int starColor) {
        CharSequence text = textView.getText();
        if (text != null && text.length() > 0 && text.charAt(0) == '*') {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("*");
        if (text != null) {
            builder.append(text);
        }
        builder.setSpan(new ForegroundColorSpan(starColor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
}
