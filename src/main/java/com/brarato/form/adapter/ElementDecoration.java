/*
 * Draws a thin divider below form rows. getItemOffsets reserves one pixel under each row that
 * hasLine accepts, and onDraw paints that same strip, so the gap and the line always agree.
 * hasLine looks up the row's item through the adapter, and the left inset comes from insetDp,
 * which a subclass may override.
 */
package com.brarato.form.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarato.form.R;
import com.brarato.form.model.Element;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A 1px divider under every row but the last, inset 16dp from the left. A row whose item is an
 * Element with decoration off, or a hidden one, gets none.
 */
public class ElementDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    /** Left inset of the line in dp; FormDecoration draws it full width. */
    protected float insetDp() {
        return 16f;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(parent, view) ? 1 : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.divider));
        float left = parent.getPaddingLeft() + insetDp() * parent.getResources().getDisplayMetrics().density;
        float right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(parent, child)) {
                // The line fills the one pixel that getItemOffsets reserved below the child.
                float top = child.getBottom();
                c.drawRect(left, top, right, top + 1, paint);
            }
        }
    }

    private boolean hasLine(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A row being removed has no position, and the last item never gets a line: with 5 items,
        // only positions 0 to 3 qualify.
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            return false;
        }
        if (adapter instanceof BaseQuickAdapter) {
            BaseQuickAdapter<?, ?> quick = (BaseQuickAdapter<?, ?>) adapter;
            // Adapter positions count header views, so the header count is subtracted to reach the
            // data index: with one header, position 3 reads item 2.
            Object item = quick.getItem(position - quick.getHeaderLayoutCount());
            if (item instanceof Element) {
                Element<?> e = (Element<?>) item;
                return e.getDecoration() && !e.isHidden();
            }
        }
        // Items that are not Elements, and adapters other than BaseQuickAdapter, always get a
        // line.
        return true;
    }
}
