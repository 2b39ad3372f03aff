package com.brarato.form.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A row that opens a sub-page (from its onClick) where its value, usually a FormValue, is edited.
 * It is handed to that page in a Bundle; parcelling it within the app gives back the same
 * instance, so the page edits the form's own element, or an empty one with its tag once that is
 * gone.
 */
public class PushElement<T> extends BasePickerElement<T> implements Parcelable {

    private static final Map<Integer, WeakReference<PushElement<?>>> LIVE = new HashMap<>();
    private static int lastKey;

    private int parcelKey;

    private boolean editable = true;

    private PushElement(String tag) {
        super(tag, 1316357244);
    }

    public static <S> PushElement<S> createElement(String tag) {
        return new PushElement<>(tag);
    }

    /** Whether the sub-page lets the user change the value. */
    public boolean isEditAble() {
        return editable;
    }

    public PushElement<T> setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int key;
        synchronized (LIVE) {
            for (Iterator<WeakReference<PushElement<?>>> it = LIVE.values().iterator(); it.hasNext(); ) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
            if (parcelKey == 0) {
                parcelKey = ++lastKey;
            }
            key = parcelKey;
            LIVE.put(key, new WeakReference<PushElement<?>>(this));
        }
        dest.writeInt(key);
        dest.writeString(getTag());
        dest.writeInt(editable ? 1 : 0);
    }

    public static final Creator<PushElement<?>> CREATOR = new Creator<PushElement<?>>() {
        @Override
        public PushElement<?> createFromParcel(Parcel source) {
            int key = source.readInt();
            String tag = source.readString();
            boolean editable = source.readInt() != 0;
            synchronized (LIVE) {
                WeakReference<PushElement<?>> ref = LIVE.get(key);
                PushElement<?> live = ref == null ? null : ref.get();
                // After the process was restarted the form's element is gone: an empty one with
                // the same tag stands in for it.
                return live != null ? live : createElement(tag).setEditable(editable);
            }
        }

        @Override
        public PushElement<?>[] newArray(int size) {
            return new PushElement<?>[size];
        }
    };
}
