package com.brarato.form.rule;

import com.brarato.base.utils.EmptyUtils;
import com.brarato.base.utils.IdCardUtils;
import com.brarato.form.model.helpers.DoubleDate;

/**
 * A check of an element's value. isValid returns the message to show, or null when the value
 * passes. The form runs an element's rules in the order they were added and stops at the first
 * message.
 */
public abstract class Rule<T> {

    public abstract String isValid(T value);

    /** Fails on null, on an empty text, list, map or array. */
    public static <T> Rule<T> required(String msg) {
        return RequiredRule.required(msg);
    }

    /** A mainland mobile number: 11 digits starting with 1. Empty passes unless required. */
    public static <T> Rule<T> phone(String msg, boolean required) {
        return new Rule<T>() {
            @Override
            public String isValid(T value) {
                if (EmptyUtils.isEmpty(value)) {
                    return required ? msg : null;
                }
                return value.toString().trim().matches("1\\d{10}") ? null : msg;
            }
        };
    }

    /** The number must be at least min; emptyMsg when there is none. */
    public static <T> Rule<T> minFloat(float min, String tooSmallMsg, String emptyMsg) {
        return new Rule<T>() {
            @Override
            public String isValid(T value) {
                Double number = toNumber(value);
                if (number == null) {
                    return emptyMsg;
                }
                return number < min ? tooSmallMsg : null;
            }
        };
    }

    /** The number must be at most max. Empty passes unless required. */
    public static <T> Rule<T> maxFloat(float max, String msg, boolean required) {
        return maxFloat((double) max, msg, required);
    }

    public static <T> Rule<T> maxFloat(double max, String msg, boolean required) {
        return new Rule<T>() {
            @Override
            public String isValid(T value) {
                Double number = toNumber(value);
                if (number == null) {
                    return required ? msg : null;
                }
                return number > max ? msg : null;
            }
        };
    }

    /** Both dates of a DoubleDate must be there: startMsg, then endMsg. */
    public static <T extends DoubleDate> Rule<T> doubleDateRule(String startMsg, String endMsg) {
        return new Rule<T>() {
            @Override
            public String isValid(T value) {
                if (value == null || value.getStartDate() == null) {
                    return startMsg;
                }
                return value.getEndDate() == null ? endMsg : null;
            }
        };
    }

    /** A mainland resident id number. Empty passes unless required. */
    public static <T> Rule<T> idIdentityCard(boolean required) {
        return new Rule<T>() {
            @Override
            public String isValid(T value) {
                if (EmptyUtils.isEmpty(value)) {
                    return required ? "请输入身份证号" : null;
                }
                return IdCardUtils.validateCard(value.toString()) ? null : "请输入正确的身份证号";
            }
        };
    }

    /** Text must hold no emoji. */
    public static <T> Rule<T> emoji(String msg) {
        return new Rule<T>() {
            @Override
            public String isValid(T value) {
                if (value == null) {
                    return null;
                }
                String s = value.toString();
                for (int i = 0; i < s.length(); ) {
                    int cp = s.codePointAt(i);
                    if (isEmoji(cp)) {
                        return msg;
                    }
                    i += Character.charCount(cp);
                }
                return null;
            }
        };
    }

    private static boolean isEmoji(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF      // pictographs, emoticons, transport, flags
                || cp >= 0x2600 && cp <= 0x27BF     // symbols and dingbats
                || cp == 0xFE0F || cp == 0x200D;    // emoji presentation, joiner
    }

    /** A number from a Number or a numeric text; null when there is none. */
    static Double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(value.toString().trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
