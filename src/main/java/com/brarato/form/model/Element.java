package com.brarato.form.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarato.form.R;
import com.brarato.form.helper.Form;
import com.brarato.form.helper.FormValue;
import com.brarato.form.model.helpers.Condition;
import com.brarato.form.model.helpers.Convert;
import com.brarato.form.rule.Rule;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.reactivex.functions.Consumer;

/**
 * One row of a {@link Form}. It holds a value of type T, shows itself through its layout in
 * {@link #convert}, checks its value with its rules and hands it to the server map.
 * <p>
 * Setters return the element, so a row is configured in one chain. An element joins a form
 * through Form.replaceElements/insertElement; until then it has no context.
 */
public class Element<T> {

    /** Row height, in pixels, for elements whose height is not the layout's own. */
    public interface Height {
        int get();
    }

    private final String tag;
    private final int itemType;
    private int layoutId;
    private CharSequence title;
    private T value;
    private boolean decoration = true;
    private boolean requiredTitle;
    private boolean disabled;
    private boolean hidden;
    private Condition hiddenCondition;
    private List<String> hiddenDepends = Collections.emptyList();
    private Condition disableCondition;
    private List<String> disableDepends = Collections.emptyList();
    private String noValueDisplayText = "";
    private Height height;
    private final List<Rule<? super T>> rules = new ArrayList<>();
    private Convert<Element<T>, ? extends Map<String, ?>> valueToServer;
    private final List<Consumer<Element<T>>> clickConsumers = new ArrayList<>();
    private final List<Consumer<Element<T>>> valueChangeConsumers = new ArrayList<>();
    private Form form;

    /** Turns the value into the text the row shows; null shows value.toString(). */
    protected Convert<T, String> displayValue;

    public Element(String tag) {
        this(tag, 0);
    }

    /**
     * @param itemType a number of the row's kind; the form lays rows out by their layoutId
     */
    public Element(String tag, int itemType) {
        this.tag = tag;
        this.itemType = itemType;
    }

    // ---- identity and form ----

    public String getTag() {
        return tag;
    }

    public int getItemType() {
        return itemType;
    }

    public Form getForm() {
        return form;
    }

    /** Called by the Form the element joins (or leaves, with null). */
    public void setForm(Form form) {
        this.form = form;
    }

    /** The context of the form the element is in. */
    public Context getContext() {
        return form == null ? null : form.getContext();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public Element<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    // ---- title, value and display ----

    public CharSequence getTitle() {
        return title;
    }

    public Element<T> setTitle(CharSequence title) {
        this.title = title;
        reload();
        return this;
    }

    public T getValue() {
        return value;
    }

    /**
     * Stores the value. When it differs from the old one, the valueChange consumers run, the
     * elements whose conditions depend on this tag are evaluated again, and the row is redrawn.
     */
    public Element<T> setValue(T value) {
        updateValue(value, true);
        return this;
    }

    /**
     * setValue, with the redraw left out when the row's views show the value already (text typed
     * into the row).
     */
    protected void updateValue(T value, boolean redraw) {
        boolean changed = !Objects.equals(this.value, value);
        this.value = value;
        if (changed) {
            notifyValueChanged();
        }
        if (redraw) {
            reload();
        }
    }

    /**
     * Runs the valueChange consumers and the conditions of the elements that depend on this one,
     * as a new value does; for a value whose content changed in place.
     */
    protected void notifyValueChanged() {
        for (Consumer<Element<T>> c : new ArrayList<>(valueChangeConsumers)) {
            accept(c);
        }
        if (form != null) {
            form.onValueChanged(this);
        }
    }

    /** Stores the value and redraws the row, with no valueChange consumer or condition run. */
    public Element<T> setValueWithOutValueChange(T value) {
        this.value = value;
        reload();
        return this;
    }

    /**
     * The text the row shows: noValueDisplayText without a value, else the displayValue
     * converter's text, else value.toString().
     */
    public String getDisplayValue() {
        if (value == null) {
            return noValueDisplayText;
        }
        if (displayValue != null) {
            return displayValue.apply(value);
        }
        return value.toString();
    }

    public Element<T> setDisplayValue(Convert<T, String> displayValue) {
        this.displayValue = displayValue;
        return this;
    }

    public String getNoValueDisplayText() {
        return noValueDisplayText;
    }

    public Element<T> setNoValueDisplayText(String noValueDisplayText) {
        this.noValueDisplayText = noValueDisplayText;
        return this;
    }

    // ---- look ----

    /** Whether the form draws a divider under the row. */
    public boolean getDecoration() {
        return decoration;
    }

    public boolean isDecoration() {
        return decoration;
    }

    public Element<T> setDecoration(boolean decoration) {
        this.decoration = decoration;
        return this;
    }

    /** Whether the title starts with a red star. */
    public boolean getRequiredTitle() {
        return requiredTitle;
    }

    public Element<T> setRequiredTitle(boolean requiredTitle) {
        this.requiredTitle = requiredTitle;
        return this;
    }

    public Element<T> setHeight(Height height) {
        this.height = height;
        return this;
    }

    // ---- disabled and hidden ----

    public boolean isDisabled() {
        return disabled;
    }

    public Element<T> disable(boolean disabled) {
        this.disabled = disabled;
        this.disableCondition = null;
        reload();
        return this;
    }

    /** Disabled while the condition holds; it runs again when an element with one of the tags changes. */
    public Element<T> disable(Condition condition, String... dependsOnTags) {
        this.disableCondition = condition;
        this.disableDepends = Arrays.asList(dependsOnTags);
        evaluateDisable();
        return this;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Element<T> hidden(boolean hidden) {
        this.hidden = hidden;
        this.hiddenCondition = null;
        reload();
        return this;
    }

    /** Hidden while the condition holds; it runs again when an element with one of the tags changes. */
    public Element<T> hidden(Condition condition, String... dependsOnTags) {
        this.hiddenCondition = condition;
        this.hiddenDepends = Arrays.asList(dependsOnTags);
        evaluateHidden();
        return this;
    }

    /** Runs the hiding condition again (if there is one and the element is in a form) and redraws. */
    public Element<T> evaluateHidden() {
        if (hiddenCondition != null && form != null) {
            hidden = hiddenCondition.execute(form);
        }
        reload();
        return this;
    }

    /** Runs the disabling condition again (if there is one and the element is in a form) and redraws. */
    public Element<T> evaluateDisable() {
        if (disableCondition != null && form != null) {
            disabled = disableCondition.execute(form);
        }
        reload();
        return this;
    }

    /** Whether a change of the element tagged changedTag may change this one. */
    public boolean dependsOn(String changedTag) {
        return changedTag != null && (hiddenDepends.contains(changedTag) || disableDepends.contains(changedTag));
    }

    // ---- rules ----

    public List<Rule<? super T>> getRules() {
        return rules;
    }

    @SafeVarargs
    public final Element<T> addRule(Rule<? super T>... rules) {
        this.rules.addAll(Arrays.asList(rules));
        return this;
    }

    /** Removes every rule. */
    public Element<T> removeRule() {
        rules.clear();
        return this;
    }

    /** The message of the first rule the value breaks, or null. */
    public String validate() {
        for (Rule<? super T> rule : rules) {
            String message = rule.isValid(value);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    // ---- server value ----

    public Element<T> setValueToServer(Convert<Element<T>, ? extends Map<String, ?>> valueToServer) {
        this.valueToServer = valueToServer;
        return this;
    }

    /**
     * What the element sends: the valueToServer converter's map; else a FormValue's own map; else
     * tag to value. An element without a tag sends nothing.
     */
    public Map<String, ?> getServerValue() {
        if (valueToServer != null) {
            Map<String, ?> map = valueToServer.apply(this);
            return map == null ? Collections.emptyMap() : map;
        }
        if (value instanceof FormValue) {
            return ((FormValue) value).toServer();
        }
        if (tag == null || tag.isEmpty()) {
            return Collections.emptyMap();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(tag, value);
        return map;
    }

    // ---- events ----

    /** Adds a consumer that runs when the row is tapped. */
    public Element<T> onClick(Consumer<Element<T>> consumer) {
        clickConsumers.add(consumer);
        return this;
    }

    /** Adds a consumer that runs after setValue changed the value. */
    public Element<T> valueChange(Consumer<Element<T>> consumer) {
        valueChangeConsumers.add(consumer);
        return this;
    }

    /** Runs the click consumers, as a tap on the row does. */
    public void performClick() {
        for (Consumer<Element<T>> c : new ArrayList<>(clickConsumers)) {
            accept(c);
        }
    }

    private void accept(Consumer<Element<T>> consumer) {
        try {
            consumer.accept(this);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- binding ----

    /** Redraws the row, if the element is in a form. */
    public void reload() {
        if (form != null) {
            form.reload(this);
        }
    }

    /**
     * Binds what every row has: its height (0 while hidden), the title with its star, and the tap.
     * Subclasses call it first and then bind their own views.
     */
    public void convert(BaseViewHolder helper) {
        View itemView = helper.itemView;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The layout's own height, kept with the params it was read from: a row whose params are
        // replaced (a subclass sizing its row in convert) has its height read again.
        Object[] own = (Object[]) itemView.getTag(R.id.form_row_height);
        if (own == null || own[0] != lp) {
            own = new Object[]{lp, lp.height};
            itemView.setTag(R.id.form_row_height, own);
        }
        if (hidden) {
            lp.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            lp.height = height != null ? height.get() : (Integer) own[1];
            itemView.setVisibility(View.VISIBLE);
        }
        itemView.setLayoutParams(lp);

        TextView titleView = itemView.findViewById(R.id.elementTitle);
        if (titleView != null) {
            titleView.setText(titleText());
        }
        if (clickConsumers.isEmpty()) {
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        } else {
            itemView.setOnClickListener(v -> performClick());
        }
    }

    /** The title, after a red star when requiredTitle is set. */
    protected CharSequence titleText() {
        CharSequence t = title == null ? "" : title;
        if (!requiredTitle || getContext() == null) {
            return t;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("*").append(t);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.alert)),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public boolean requestFocus() {
        return false;
    }

    public void clearFocus() {
    }

    /** The form is going away: close what the element opened. */
    public void onDestroy() {
    }
}
