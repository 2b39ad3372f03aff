/*
 * Binds an editable text row whose typed string is converted to the element's value type when the
 * field loses focus. The static factories build text, password, phone, integer and float variants,
 * and each one installs the converter that stringToValue needs. eFloat also installs a display
 * converter. convert runs on every bind of a possibly recycled row, so it resets listeners,
 * filters and the previous focus subscription before attaching new ones. It also keeps the decimal
 * watcher in the view tag so the next bind can detach it. mEditTextView points at the most
 * recently bound view, and requestFocus and clearFocus act on it.
 */
package com.brarato.form.model;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jakewharton.rxbinding2.view.RxView;
import com.brarato.base.utils.EmptyUtils;
import com.brarato.base.utils.LogUtil;
import com.brarato.base.utils.NumberUtils;
import com.brarato.base.utils.ViewUtils;
import com.brarato.base.utils.ext.CursorExtKt;
import com.brarato.form.R;
import com.brarato.form.model.helpers.Convert;
import com.brarato.form.rule.Rule;

import io.reactivex.disposables.Disposable;

public final class EditElement<T> extends Element<T> {

    /**
     * Raw InputType flags applied to the EditText on each bind; setTitle compares them with
     * TYPE_CLASS_TEXT exactly.
     */
    private int inputType;
    private String mHint;
    private int maxLength;
    /**
     * Digits kept after the decimal point; zero or less installs no decimal watcher.
     */
    private int decimalNumber;
    /**
     * Focus-change subscription of the latest bind, disposed before each rebind and in onDestroy.
     */
    private Disposable dispose;
    private EditText mEditTextView;
    /**
     * Converter from the typed string to T; while it is null, stringToValue throws an
     * AssertionError.
     */
    private Convert<String, T> format;

    /**
     * @param inputType           EditTextTextView 的输入类型
     * */
    public EditElement(String title, int inputType) {
        super(title, 1888088434);
        this.inputType = inputType;
        setLayoutId(R.layout.form_edit_element);
    }

    @Override
    public Element<T> setTitle(CharSequence title) {
        // Only plain text gets the emoji rule; ePassword adds a variation flag and ePhone uses the
        // phone class, so the equality fails for both.
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            addRule(Rule.emoji(title + "不能包含表情"));
        }
        return super.setTitle(title);
    }

    /**
     * 创建浮点型输入element
     *
     * @param title title of element
     *
     * @return element
     */
    public static EditElement<Float> eFloat(String title) {
        EditElement<Float> element = new EditElement<>(title, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Empty or unparsable input becomes null instead of an exception; for example "1.2.3" logs
        // a NumberFormatException and yields null.
        element.setFormat(s -> {
            if (EmptyUtils.isEmpty(s)) {
                return null;
            }
            try {
                return Float.valueOf(s);
            } catch (NumberFormatException e) {
                LogUtil.e("Form", e.getLocalizedMessage());
                return null;
            }
        });
        element.setDisplayValue(new Convert<Float, String>() {
            @Override
            public String apply(Float value) {
                // The float is rendered with String.valueOf, so 12f becomes "12.0", before
                // NumberUtils.subZeroAndDot processes it.
                String formatted = String.valueOf(value);
                return NumberUtils.subZeroAndDot(formatted);
            }
        });
        return element;
    }

    /**
     * 创建整型输入element
     *
     * @param title title of element
     *
     * @return element
     */
    public static EditElement<Integer> eInteger(String title) {
        EditElement<Integer> element = new EditElement<>(title, InputType.TYPE_CLASS_NUMBER);
        element.setFormat(s -> {
            if (EmptyUtils.isEmpty(s)) return null;
            try {
                // Input outside the int range also fails here; for example "3000000000" throws
                // NumberFormatException and the value becomes null.
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                LogUtil.e(e.getLocalizedMessage());
                return null;
            }
        });
        return element;
    }

    /**
     * 创建文本输入element
     *
     * @param title title of element
     *
     * @return element
     */
    public static EditElement<String> eText(String title) {
        EditElement<String> element = new EditElement<>(title, InputType.TYPE_CLASS_TEXT);
        element.setFormat(s -> s);
        return element;
    }

    public static EditElement<String> ePassword(String title) {
        EditElement<String> element = new EditElement<>(title, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        element.setFormat(s -> s);
        return element;
    }

    /**
     * 创建电话号码 element
     *
     * @param title title of element
     *
     * @return element
     */
    public static EditElement<String> ePhone(String title) {
        EditElement<String> element = new EditElement<>(title, InputType.TYPE_CLASS_PHONE);
        element.setFormat(s -> s);
        return element;
    }

    /**
     * Private, so only the factories install a converter; an element built with the public
     * constructor has none.
     */
    private void setFormat(Convert<String, T> convert) {
        this.format = convert;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        super.convert(holder);
        LogUtil.w("Form", "tag: " + getTag() + "viewHolder :" + holder);
        mEditTextView = holder.getView(R.id.elementValue);
        // A recycled row still carries the decimal watcher of the element bound before.
        Object oldWatcher = mEditTextView.getTag(R.id.elementValue);
        if (oldWatcher instanceof TextWatcher) {
            mEditTextView.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // The text is set after the old watcher is removed, so the previous element's decimal rule
        // cannot act on this element's text.
        holder.setText(R.id.elementTitle, getTitle()).setText(R.id.elementValue, getDisplayValue());
        CursorExtKt.setCursorThemeColor(mEditTextView);
        mEditTextView.setOnEditorActionListener((v, actionId, event) -> {
            View nextFocus = v.focusSearch(View.FOCUS_DOWN);
            if (nextFocus != null) {
                nextFocus.requestFocus(View.FOCUS_DOWN);
            }
            return true;
        });
        mEditTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.fontLight));
        mEditTextView.setHint(mHint);
        // A maxLength of zero or less clears the filters. setFilters replaces any filters already
        // on the view.
        if (maxLength > 0) {
            mEditTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            mEditTextView.setFilters(new InputFilter[0]);
        }
        mEditTextView.setInputType(inputType);
        mEditTextView.setEnabled(!isDisabled());
        // Puts the cursor after the bound text.
        mEditTextView.setSelection(mEditTextView.getText().length());

        // Each bind subscribes anew, so the previous subscription is dropped to stop an older
        // binding from committing text.
        if (dispose != null) {
            dispose.dispose();
        }

        // commit the typed text once the field loses focus
        dispose = RxView.focusChanges(mEditTextView).skipInitialValue().subscribe(hasFocus -> {
            if (!hasFocus) {
                try {
                    setEditableText(mEditTextView.getText());
                } catch (Exception | AssertionError e) {
                    LogUtil.e("Form", String.valueOf(e));
                }
            }
        }, throwable -> {
        });

        // A disabled field shows a fixed hint in place of mHint and uses the light text color.
        if (isDisabled()) {
            mEditTextView.setHint("未填写");
            mEditTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.fontLight));
        } else {
            mEditTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.fontDark));
        }

        TextWatcher decimalWatcher = null;
        if (decimalNumber > 0) {
            decimalWatcher = ViewUtils.keepDecimal(mEditTextView, decimalNumber);
        }
        // Stores the new watcher, or null when there is no decimal limit, so a later bind on this
        // view removes exactly this watcher.
        mEditTextView.setTag(R.id.elementValue, decimalWatcher);
    }

    private void setEditableText(Editable text) {
        LogUtil.i("Form", "text change observable subscribed. tag: " + this.getTag());
        // Every focus loss replaces the value, so a cleared field stores what the converter
        // returns for an empty string: null for the numeric factories, "" for text.
        setValue(stringToValue(text.toString()));
    }

    private T stringToValue(String s) {
        if (format == null) {
            throw new AssertionError("please set `formatter` for tag: " + this.getTag());
        }
        return format.apply(s);
    }

    /**
     * set hint for element
     *
     * @param hint hint
     */
    public EditElement<T> setHint(String hint) {
        // Only this overload calls reload; the resource overload just stores the hint for the next
        // bind.
        this.mHint = hint;
        reload();
        return this;
    }

    public EditElement<T> setHint(int hintResId) {
        this.mHint = getContext().getResources().getString(hintResId);
        return this;
    }

    /**
     * set max input length for editText
     *
     * @param maxLength maxLength
     */
    public EditElement<T> setMaxLength(int maxLength) {
        // Read in convert, so it takes effect on the next bind; zero or less means no length
        // limit.
        this.maxLength = maxLength;
        return this;
    }

    /**
     * 设置保留小数位数
     */
    public EditElement<T> setDecimal(int decimalNumber) {
        this.decimalNumber = decimalNumber;
        return this;
    }

    /**
     * 请求输入焦点
     */
    @Override
    public boolean requestFocus() {
        // Returns false while the element has never been bound.
        if (mEditTextView != null) {
            mEditTextView.requestFocus();
            showKeyboard();
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mEditTextView.getContext()
                                                                   .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // When no InputMethodManager is returned, the keyboard is not shown.
            imm.showSoftInput(mEditTextView, 0);
        }
    }

    @Override
    public void clearFocus() {
        if (mEditTextView != null) {
            mEditTextView.clearFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the focus subscription created by the last bind.
        if (dispose != null) {
            dispose.dispose();
        }
    }
}
