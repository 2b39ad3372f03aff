/*
 * Implements a multi-select picker whose value is an array of the IDs of the options the user
 * checked. A row click opens a dialog listing the options, optionally narrowed by an
 * IOptionFilter. Check flags stored on the option objects track the selection, and maxSelectSize
 * can cap how many rows are checked. Confirming collects the IDs of checked rows into the value,
 * and the display converter maps those IDs back to options and shortens them with format.
 * setOptions must be called before the row is shown or clicked, since both paths iterate mOptions.
 */
package com.brarato.form.model;

import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarato.base.cache.ThemeCache;
import com.brarato.base.utils.EqualUtils;
import com.brarato.form.R;
import com.brarato.form.adapter.ElementDecoration;
import com.brarato.form.adapter.MultiPickerAdapter;
import com.brarato.form.model.helpers.CheckModule;
import com.brarato.form.model.helpers.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择器，多选
 */

public class MultiPickerElement<T extends CheckModule> extends BasePickerElement<Integer[]> {
    /**
     * Full option list; IDs in the value are resolved against it.
     */
    private List<T> mOptions;

    /**
     * Rebuilt from mOptions each time the dialog opens.
     */
    private List<T> realOptions = new ArrayList<>(); // 过滤去重合后的optionList
    private IOptionFilter optionFilter;

    public MultiPickerElement<T> setOptions(List<T> options) {
        this.mOptions = options;
        return this;
    }

    /**
     * -1 means no limit; the click handler compares against this field.
     */
    private int maxSelectSize = -1;  // 选中的最大数量

    private MultiPickerElement(String title) {
        super(title, -1547391499);
        onClick(v -> showMultiDialog());
        // Collects options in value order and scans all options for each ID, so two options
        // sharing an ID both appear.
        setDisplayValue((values) -> {
            if (values.length > 0) {
                List<CheckModule> checkModuleList = new ArrayList<>();
                for (Integer value : values) {
                    for (CheckModule o : mOptions) {
                        if (EqualUtils.equals(value, o.getID())) {
                            checkModuleList.add(o);
                        }
                    }
                }
                return format(checkModuleList);
            } else {
                // An empty array, which is what confirming with nothing checked stores, shows the
                // placeholder.
                return "请选择";
            }
        });
        setNoValueDisplayText("请选择");
    }

    public static <S extends CheckModule> MultiPickerElement<S> createElement(String title) {
        return new MultiPickerElement<>(title);
    }

    public MultiPickerElement<T> setMaxSelectSize(int maxSelectSize) {
        this.maxSelectSize = maxSelectSize;
        return this;
    }

    public MultiPickerElement<T> setOptionFilter(IOptionFilter<T> filter) {
        this.optionFilter = filter;
        return this;
    }

    private void showMultiDialog() {
        // Example: with options A(1), B(2), C(3), a filter accepting only A and a value of [3],
        // realOptions becomes A then C. The selected C is appended after the filtered options.
        realOptions.clear();
        if (optionFilter != null) {
            for (T mOption : mOptions) {
                if (optionFilter.isValid(mOption)) {
                    realOptions.add(mOption);
                }
            }
            // keep already selected options even if the filter rejects them
            if (getValue() != null && getValue().length > 0) {
                for (int o : getValue()) {
                    if (!isExistInOptions(realOptions, o)) {
                        T t = getTById(mOptions, o);
                        if (t != null) realOptions.add(t);
                    }
                }
            }

        } else {
            realOptions.addAll(mOptions);
        }
        // The adapter is built once, from this realOptions list and the maxSelectSize of that
        // moment; later opens reuse it.
        if (multiPickerAdapter == null) {
            multiPickerAdapter = new MultiPickerAdapter<>(realOptions, maxSelectSize);
        }

        multiPickerAdapter.setOnItemClickListener((adapter, view, position) -> {
            SmoothCheckBox checkBox = view.findViewById(R.id.smooth_checkbox);
            CheckModule model = (CheckModule) multiPickerAdapter.getData().get(position);
            if (maxSelectSize != -1) {
                // With a limit of 2 and two rows checked, tapping an unchecked row does nothing,
                // while tapping a checked row still unchecks it.
                if (multiPickerAdapter.selectedSize() >= maxSelectSize && !checkBox.isChecked()) {
                    return;
                }
                if (model.isChecked()) {
                    model.setChecked(false);
                } else {
                    model.setChecked(true);
                }
            } else {
                if (model.isChecked()) {
                    model.setChecked(false);
                } else {
                    model.setChecked(true);
                }
            }
            // The model flag is what confirm reads; the checkbox is only updated to match it.
            checkBox.setChecked(model.isChecked(), true);
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        MaterialDialog dialog = new MaterialDialog.Builder(getContext()).title(getTitle())
                                                                        .adapter(multiPickerAdapter, linearLayoutManager)
                                                                        .negativeText("取消")
                                                                        .negativeColor(Color.GRAY)
                                                                        .positiveText("确定")
                                                                        .positiveColor(
                                                                                ThemeCache.INSTANCE.getPrimary())
                                                                        .onPositive(
                                                                                (dialog1, which) -> {
                                                                                    // Reads the adapter's data, so only options listed
                                                                                    // in the dialog can end up in the value.
                                                                                    List<Integer> list = new ArrayList<>();
                                                                                    for (CheckModule o : multiPickerAdapter.getData()) {
                                                                                        if (o.isChecked()) {
                                                                                            list.add(o.getID());
                                                                                        }
                                                                                    }

                                                                                    if (list.size() > 0) {
                                                                                        setValue(list.toArray(new Integer[list.size()]));
                                                                                    } else {
                                                                                        // When nothing is checked, an empty array is stored
                                                                                        // rather than null.
                                                                                        setValue(new Integer[0]);
                                                                                    }
                                                                                }).build();
        // Check flags live on the option objects, so they are reset here from the current value
        // each time the dialog opens.
        for (T o : mOptions) {
            o.setChecked(false);
        }
        // Runs after the dialog is built but before show, so the rows first drawn reflect the
        // current value; IDs with no matching option are skipped.
        if (getValue() != null) {
            for (Integer i : getValue()) {
                for (T o : mOptions) {
                    if (EqualUtils.equals(i, o.getID())) {
                        o.setChecked(true);
                    }
                }
            }
        }
        dialog.getRecyclerView().addItemDecoration(new ElementDecoration());
        dialog.show();
    }

    /**
     * Linear search by ID that stops at the first match.
     */
    private boolean isExistInOptions(List<T> realOptions, int value) {
        CheckModule option = null;
        for (CheckModule mOption : realOptions) {
            if (EqualUtils.equals(value, mOption.getID())) {
                option = mOption;
                break;
            }
        }
        return option != null;
    }

    /**
     * Returns the first option with the ID, or null, which the caller skips.
     */
    private T getTById(List<T> mOptions, int value) {
        T option = null;
        for (T mOption : mOptions) {
            if (EqualUtils.equals(value, mOption.getID())) {
                option = mOption;
                break;
            }
        }
        return option;
    }

    /**
     * Joins the describes of at most the first two options with commas and appends the total for
     * longer lists. For example, options A, B and C give "A,B...共3个", a single option A gives "A",
     * and a null or empty list gives "".
     */
    public static String format(List<CheckModule> values) {
        StringBuilder stringBuilder = new StringBuilder();
        if (values != null) {
            int max = values.size() <= 2 ? values.size() : 2;
            for (int i = 0; i < max; i++) {
                CheckModule o = values.get(i);
                stringBuilder.append(o.getDescribe());
                if (i != max - 1) {
                    stringBuilder.append(",");
                }
            }
            if (values.size() > 2) {
                stringBuilder.append("...共").append(values.size()).append("个");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Created lazily by showMultiDialog and reused on every later open.
     */
    private MultiPickerAdapter<T> multiPickerAdapter;

    /**
     * 针对optionList 过滤器
     */
    public interface IOptionFilter<T extends CheckModule> {

        /**
         * Returns true to keep an option in the dialog.
         */
        boolean isValid(T t);

    }

}
