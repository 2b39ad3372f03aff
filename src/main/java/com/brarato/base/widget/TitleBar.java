/*
 * A FrameLayout title bar built wholly in code: a start-aligned left TextView, a centred frame
 * holding the title or a custom view, a LinearLayout of action views at the end, and a one-pixel
 * bottom divider. Setters return the bar for chaining. An action whose drawable is non-null
 * becomes an image view and any other becomes a text view; each view is tagged with its action so
 * it can be found again. defaultWhiteStyle sets up the common white bar in one call.
 */
package com.brarato.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.brarato.base.cache.ThemeCache;

/**
 * The app's title bar: a left button (image and/or text), a centred title or a custom centre view,
 * actions on the right, and a divider along the bottom.
 */
public class TitleBar extends FrameLayout {

    /** Something on the right of the bar: an image or a text, and what a tap does. */
    public interface Action {
        /**
         * Read once, when the action is added; a non-null result wins over getText.
         */
        Drawable getDrawable(Context context);

        String getText();

        void performAction(View view);
    }

    /** What the right text of defaultWhiteStyle does. */
    public interface TitleBarAction {
        void execute();
    }

    /**
     * An action shown as the drawable resource; subclasses supply performAction.
     */
    public static abstract class ImageAction implements Action {
        private final int drawable;

        public ImageAction(@DrawableRes int drawable) {
            this.drawable = drawable;
        }

        @Override
        public Drawable getDrawable(Context context) {
            return ContextCompat.getDrawable(context, drawable);
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * An action shown as text; its null drawable makes addAction build a TextView.
     */
    public static abstract class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public Drawable getDrawable(Context context) {
            return null;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    private final TextView leftView;
    private final TextView titleView;
    private final FrameLayout centerLayout;
    private final LinearLayout rightLayout;
    private final View divider;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(12);
        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftView.setCompoundDrawablePadding(dp(4));
        // Full height, so taps anywhere in its vertical strip reach the left listener.
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));

        centerLayout = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        centerLayout.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Centred on the bar's full width, whatever the widths of the left and right parts.
        addView(centerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
        // A height of 1 is one pixel, not 1 dp; added last, it draws over the other children at
        // the bottom.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        // The bar is at least 48 dp tall; taller content can still make it higher.
        setMinimumHeight(dp(48));
    }

    private int dp(float dp) {
        // The cast truncates rather than rounds: 5 dp at density 2.75 gives 13.75, so 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public TitleBar setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public TitleBar setLeftVisible(boolean visible) {
        leftView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setLeftImageResource(@DrawableRes int resId) {
        // The zeros clear any top, right and bottom drawables; the image sits before the left
        // text, 4 dp apart.
        leftView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    public TitleBar setLeftText(CharSequence text) {
        leftView.setText(text);
        return this;
    }

    public TitleBar setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
        return this;
    }

    public TitleBar setDividerHeight(int height) {
        // Height is in pixels; the params are changed in place, so requestLayout is needed for it
        // to take effect, and 0 or less hides the divider.
        divider.getLayoutParams().height = height;
        divider.setVisibility(height > 0 ? VISIBLE : GONE);
        divider.requestLayout();
        return this;
    }

    /**
     * Replaces the title with the given view.
     */
    public TitleBar setCustomCenterTitle(View view) {
        // This also removes titleView, so setTitle afterwards changes a view that is no longer
        // shown.
        centerLayout.removeAllViews();
        centerLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return this;
    }

    /**
     * Adds the action on the right, after those already there; its view is tagged with it.
     */
    public View addAction(final Action action) {
        View view;
        Drawable drawable = action.getDrawable(getContext());
        // A non-null drawable wins; getText is then never read.
        if (drawable != null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(drawable);
            image.setScaleType(ImageView.ScaleType.CENTER);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(action.getText());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view = text;
        }
        view.setPadding(dp(12), 0, dp(12), 0);
        // The tag is what getViewByAction searches for, so passing an equal action finds this
        // view.
        view.setTag(action);
        // A tap passes the tapped view to the action.
        view.setOnClickListener(action::performAction);
        // Width wraps content and height fills the bar, so actions line up left to right in the
        // order added.
        rightLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        rightLayout.removeAllViews();
    }

    public View getViewByAction(Action action) {
        // findViewWithTag compares with equals and gives null when no action view matches.
        return rightLayout.findViewWithTag(action);
    }

    public void setImageViewByAction(Action action, Drawable drawable) {
        View view = getViewByAction(action);
        // A text action's view, or no view found, is left unchanged.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    /**
     * White bar: the left text (or a back arrow's place) closes through leftClick, the title in
     * the middle, and the right text in the theme colour runs rightAction.
     */
    public TitleBar defaultWhiteStyle(Context context, String leftText, String title, String rightText,
                                      View.OnClickListener leftClick, final TitleBarAction rightAction) {
        setBackgroundColor(Color.WHITE);
        // Null or empty leftText falls back to the text "关闭".
        setLeftText(TextUtils.isEmpty(leftText) ? "关闭" : leftText);
        leftView.setTextColor(Color.parseColor("#FF333333"));
        setLeftClickListener(leftClick);
        setTitle(title);
        // Clearing first means repeated calls replace the right text instead of adding another.
        removeAllActions();
        if (!TextUtils.isEmpty(rightText)) {
            View view = addAction(new TextAction(rightText) {
                @Override
                public void performAction(View view) {
                    // A null rightAction makes the text tappable but inert.
                    if (rightAction != null) rightAction.execute();
                }
            });
            ((TextView) view).setTextColor(ThemeCache.INSTANCE.getPrimary());
        }
        return this;
    }
}
