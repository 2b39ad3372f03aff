/*
 * Stand-in for SmartSwipe's SmartSwipeRefresh (com.billy.android.swipe), which no registry
 * serves: pull down at the top of the content to refresh, pull up at its end to load more. The
 * content is put in a layout that also holds the header and footer views; the data loader is
 * told, and finished() ends the loading.
 */
package com.billy.android.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SmartSwipeRefresh {

    public interface SmartSwipeRefreshDataLoader {
        void onRefresh(SmartSwipeRefresh ssr);

        void onLoadMore(SmartSwipeRefresh ssr);
    }

    /** The view shown above the content while pulling down and refreshing. */
    public interface SmartSwipeRefreshHeader {
        View getView();

        /** A pull began. */
        void onStartDragging();

        /** Pulled this far, 1 being far enough to load on release. */
        void onProgress(boolean dragging, float progress);

        /** Released far enough: loading. */
        void onDataLoading();

        /** Loading ended; returns how long (ms) to keep showing the result. */
        long onFinish(boolean success);

        /** Hidden again. */
        void onReset();
    }

    /** The view shown below the content while pulling up and loading more. */
    public interface SmartSwipeRefreshFooter extends SmartSwipeRefreshHeader {
    }

    private final RefreshLayout layout;
    private final SwipeConsumer consumer = new SwipeConsumer();
    private SmartSwipeRefreshDataLoader dataLoader;
    private SmartSwipeRefreshHeader header;
    private SmartSwipeRefreshFooter footer;
    /** SwipeConsumer.DIRECTION_TOP while refreshing, DIRECTION_BOTTOM while loading more, else 0. */
    private int loading;

    private SmartSwipeRefresh(View content) {
        layout = RefreshLayout.wrap(content, this);
        consumer.enableDirection(SwipeConsumer.DIRECTION_TOP | SwipeConsumer.DIRECTION_BOTTOM);
    }

    /** Vertical refresh for the view (horizontal is not supported and ignored). */
    public static SmartSwipeRefresh translateMode(View view, boolean horizontal) {
        return new SmartSwipeRefresh(view);
    }

    public SmartSwipeRefresh setDataLoader(SmartSwipeRefreshDataLoader loader) {
        this.dataLoader = loader;
        return this;
    }

    public SmartSwipeRefresh setHeader(SmartSwipeRefreshHeader header) {
        this.header = header;
        layout.setEdgeView(header, Gravity.TOP);
        return this;
    }

    public SmartSwipeRefresh setFooter(SmartSwipeRefreshFooter footer) {
        this.footer = footer;
        layout.setEdgeView(footer, Gravity.BOTTOM);
        return this;
    }

    public SmartSwipeRefresh disableRefresh() {
        consumer.directions &= ~SwipeConsumer.DIRECTION_TOP;
        return this;
    }

    public SmartSwipeRefresh disableLoadMore() {
        consumer.directions &= ~SwipeConsumer.DIRECTION_BOTTOM;
        return this;
    }

    /** Which pulls are on: DIRECTION_TOP (refresh) and DIRECTION_BOTTOM (load more). */
    public SwipeConsumer getSwipeConsumer() {
        return consumer;
    }

    public boolean isLoading() {
        return loading != 0;
    }

    /** Refreshes as if pulled down and released. */
    public void startRefresh() {
        start(SwipeConsumer.DIRECTION_TOP);
    }

    /** The data loader is done: the header or footer shows the outcome, then hides. */
    public void finished(boolean success) {
        final SmartSwipeRefreshHeader edge = loading == SwipeConsumer.DIRECTION_BOTTOM ? footer : header;
        loading = 0;
        if (edge == null) return;
        long delay = edge.onFinish(success);
        layout.postDelayed(() -> {
            edge.onReset();
            edge.getView().setVisibility(View.GONE);
        }, Math.max(0, delay));
    }

    private SmartSwipeRefreshHeader edge(int direction) {
        return direction == SwipeConsumer.DIRECTION_TOP ? header : footer;
    }

    boolean canPull(int direction, View content) {
        if (loading != 0 || (consumer.directions & direction) == 0) return false;
        return direction == SwipeConsumer.DIRECTION_TOP ? !content.canScrollVertically(-1) : !content.canScrollVertically(1);
    }

    void pulling(int direction, float progress, boolean started) {
        SmartSwipeRefreshHeader edge = edge(direction);
        if (edge == null) return;
        if (started) {
            edge.getView().setVisibility(View.VISIBLE);
            edge.onStartDragging();
        }
        edge.onProgress(true, progress);
    }

    void released(int direction, float progress) {
        if (progress >= 1f) {
            start(direction);
            return;
        }
        SmartSwipeRefreshHeader edge = edge(direction);
        if (edge != null) {
            edge.onProgress(false, progress);
            edge.onReset();
            edge.getView().setVisibility(View.GONE);
        }
    }

    private void start(int direction) {
        loading = direction;
        SmartSwipeRefreshHeader edge = edge(direction);
        if (edge != null) {
            edge.getView().setVisibility(View.VISIBLE);
            edge.onDataLoading();
        }
        if (dataLoader == null) return;
        if (direction == SwipeConsumer.DIRECTION_TOP) dataLoader.onRefresh(this);
        else dataLoader.onLoadMore(this);
    }

    /** Holds the content with the header above and the footer below it; tells pulls apart from taps. */
    static class RefreshLayout extends FrameLayout {
        private final View content;
        private final SmartSwipeRefresh refresh;
        private final int touchSlop;
        private float downY;
        private int pulling;

        private RefreshLayout(Context context, View content, SmartSwipeRefresh refresh) {
            super(context);
            this.content = content;
            this.refresh = refresh;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        static RefreshLayout wrap(View content, SmartSwipeRefresh refresh) {
            RefreshLayout layout = new RefreshLayout(content.getContext(), content, refresh);
            ViewGroup parent = (ViewGroup) content.getParent();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (parent != null) {
                int index = parent.indexOfChild(content);
                parent.removeViewAt(index);
                parent.addView(layout, index, params);
            } else if (params != null) {
                layout.setLayoutParams(params);
            }
            layout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return layout;
        }

        void setEdgeView(SmartSwipeRefreshHeader edge, int gravity) {
            View view = edge.getView();
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        }

        private float progress(float dy) {
            float full = Math.max(1, getHeight() / 4f);
            return Math.abs(dy) / full;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    pulling = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop) {
                        int direction = dy > 0 ? SwipeConsumer.DIRECTION_TOP : SwipeConsumer.DIRECTION_BOTTOM;
                        if (refresh.canPull(direction, content)) {
                            pulling = direction;
                            refresh.pulling(direction, progress(dy), true);
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (pulling == 0) return super.onTouchEvent(event);
            float dy = event.getY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    refresh.pulling(pulling, progress(dy), false);
                    break;
                case MotionEvent.ACTION_UP:
                    refresh.released(pulling, progress(dy));
                    pulling = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    refresh.released(pulling, 0);
                    pulling = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
