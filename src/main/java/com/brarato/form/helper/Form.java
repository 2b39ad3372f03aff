package com.brarato.form.helper;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarato.form.adapter.FormDecoration;
import com.brarato.form.model.Element;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A form: a list of {@link Element}s shown one per row in a RecyclerView, each through its own
 * layout. It finds elements by tag, validates them on submit and gathers their server values.
 */
public class Form implements Iterable<Element<?>> {

    private final Context context;
    private final RecyclerView recyclerView;
    private final List<Element<?>> elements = new ArrayList<>();
    private final FormAdapter adapter;

    public Form(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.addItemDecoration(new FormDecoration());
        adapter = new FormAdapter(elements);
        adapter.bindToRecyclerView(recyclerView);
    }

    public Context getContext() {
        return context;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // ---- elements ----

    /** Shows these elements in place of the present ones (callers may hand a list of Any). */
    public void replaceElements(List<?> newElements) {
        for (Element<?> e : elements) {
            e.setForm(null);
        }
        elements.clear();
        for (Object e : newElements) elements.add((Element<?>) e);
        for (Element<?> e : elements) {
            e.setForm(this);
        }
        evaluateConditions();
        adapter.notifyDataSetChanged();
    }

    /** Adds an element at the end. */
    public void add(Element<?> element) {
        insertElement(elements.size(), element);
    }

    public void insertElement(int position, Element<?> element) {
        elements.add(position, element);
        element.setForm(this);
        element.evaluateHidden();
        element.evaluateDisable();
        adapter.notifyDataSetChanged();
    }

    public void deleteFormElement(Element<?> element) {
        int index = elements.indexOf(element);
        if (index < 0) {
            return;
        }
        elements.remove(index);
        element.setForm(null);
        adapter.notifyItemRemoved(index);
    }

    /** Position of the first element with this tag, or -1. */
    public int elementPosition(String tag) {
        for (int i = 0; i < elements.size(); i++) {
            String t = elements.get(i).getTag();
            if (t != null && t.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /** Position of this element, or -1. */
    public int indexOf(Element<?> element) {
        return elements.indexOf(element);
    }

    /** The first element with this tag, or null. */
    public Element<?> getElementByTag(String tag) {
        int i = elementPosition(tag);
        return i < 0 ? null : elements.get(i);
    }

    public List<Element<?>> getElements() {
        return elements;
    }

    @NonNull
    @Override
    public Iterator<Element<?>> iterator() {
        return elements.iterator();
    }

    // ---- values ----

    /** The value of the element with this tag, or null. */
    @SuppressWarnings("unchecked")
    public <V> V getValue(String tag) {
        Element<?> e = getElementByTag(tag);
        return e == null ? null : (V) e.getValue();
    }

    /** Sets the value of each element whose tag is a key of the map; no map clears every value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setValue(Map<String, ?> values) {
        for (Element e : elements) {
            if (values == null) {
                e.setValue(null);
            } else if (e.getTag() != null && values.containsKey(e.getTag())) {
                e.setValue(values.get(e.getTag()));
            }
        }
    }

    /**
     * The server map of the form: every element's server values, without null values.
     *
     * @param includeHidden whether hidden elements send theirs too
     */
    public HashMap<String, Object> getValues(boolean includeHidden) {
        HashMap<String, Object> values = new HashMap<>();
        for (Element<?> e : elements) {
            if (e.isHidden() && !includeHidden) {
                continue;
            }
            values.putAll(e.getServerValue());
        }
        values.values().removeIf(v -> v == null);
        return values;
    }

    /**
     * Each element's own value (not its server form) by its tag, null ones too: the filter panels
     * read the picked options, ranges and cities as they are.
     */
    public HashMap<String, Object> getValuesWithNull(boolean includeHidden) {
        HashMap<String, Object> values = new HashMap<>();
        for (Element<?> e : elements) {
            if (e.isHidden() && !includeHidden) {
                continue;
            }
            values.put(e.getTag(), e.getValue());
        }
        return values;
    }

    /**
     * Checks every shown element against its rules, in order. The list has the message of the
     * first broken rule of each element; it is empty when the form is valid.
     */
    public List<String> isValidForm() {
        List<String> messages = new ArrayList<>();
        for (Element<?> e : elements) {
            if (e.isHidden()) {
                continue;
            }
            String message = e.validate();
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    // ---- changes ----

    /** Runs the conditions of the elements that depend on the changed one. */
    public void onValueChanged(Element<?> changed) {
        for (Element<?> e : new ArrayList<>(elements)) {
            if (e != changed && e.dependsOn(changed.getTag())) {
                e.evaluateHidden();
                e.evaluateDisable();
            }
        }
    }

    private void evaluateConditions() {
        for (Element<?> e : elements) {
            e.evaluateHidden();
            e.evaluateDisable();
        }
    }

    /** Redraws the row of this element. */
    public void reload(Element<?> element) {
        int index = elements.indexOf(element);
        if (index < 0) {
            return;
        }
        if (element == adapter.binding) {
            // a row that sets its own value while it is bound is drawn once more, not over and over
            if (adapter.bindingRedraw || adapter.redrawn == element) {
                return;
            }
            adapter.redrawn = element;
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> reload(element));
        } else {
            adapter.notifyItemChanged(index);
        }
    }

    /** Image rows take their picks through startForResult's own callback, so no row waits on this. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    public void onDestroy() {
        for (Element<?> e : elements) {
            e.onDestroy();
        }
    }

    /**
     * Each row is laid out through its element's layout and bound by the element. Each element has
     * a view type of its own, so a row is never handed to another element: elements add a text
     * listener to their row at each bind and never drop it.
     */
    private static class FormAdapter extends BaseQuickAdapter<Element<?>, BaseViewHolder> {

        /** View types from 0x10000 on, clear of the adapter's own; the layout of each. */
        private final Map<Element<?>, Integer> types = new IdentityHashMap<>();
        private final SparseIntArray layouts = new SparseIntArray();

        FormAdapter(List<Element<?>> data) {
            super(data);
        }

        @Override
        protected int getDefItemViewType(int position) {
            Element<?> element = mData.get(position);
            Integer type = types.get(element);
            if (type == null) {
                type = 0x10000 + types.size();
                types.put(element, type);
                layouts.put(type, element.getLayoutId());
            }
            return type;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, layouts.get(viewType));
        }

        /** The element whose row is being bound; whether this bind is the redraw it asked for. */
        Element<?> binding;
        boolean bindingRedraw;
        /** The element whose row asked for a redraw while it was bound. */
        Element<?> redrawn;

        @Override
        protected void convert(BaseViewHolder helper, Element<?> item) {
            bindingRedraw = redrawn == item;
            if (bindingRedraw) {
                redrawn = null;
            }
            binding = item;
            try {
                item.convert(helper);
            } finally {
                binding = null;
            }
        }
    }
}
