// Stand-in for RangeSeekBar v3 (com.jaygoo.widget): a bar from 0 to 100 with a left and a right
// thumb; a touch moves the nearer thumb, which cannot pass the other one.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    /**
     * The range is fixed at 0 to 100 in this stub, unlike the library, whose range the app can
     * change with setRange.
     */
    private static final float MIN = 0f;
    private static final float MAX = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float left = MIN;
    private float right = MAX;
    private int progressColor = Color.BLUE;
    private int defaultColor = Color.LTGRAY;
    private OnRangeChangedListener listener;
    private Boolean touchingLeft;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets both thumbs (kept within 0..100 and in order) and reports it as not from the user. */
    public void setProgress(float leftValue, float rightValue) {
        left = Math.max(MIN, Math.min(leftValue, MAX));
        right = Math.max(left, Math.min(rightValue, MAX));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius);
    }

    private float xOf(float value) {
        return trackStart() + trackWidth() * (value - MIN) / (MAX - MIN);
    }

    private float valueOf(float x) {
        float v = MIN + (x - trackStart()) / trackWidth() * (MAX - MIN);
        return Math.max(MIN, Math.min(v, MAX));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(defaultColor);
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(xOf(left), y, xOf(right), y, paint);
        canvas.drawCircle(xOf(left), y, thumbRadius, paint);
        canvas.drawCircle(xOf(right), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float value = valueOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchingLeft = Math.abs(value - left) <= Math.abs(value - right) && !(value > right);
                if (listener != null) listener.onStartTrackingTouch(this, touchingLeft);
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchingLeft != null) move(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingLeft != null) {
                    move(value);
                    if (listener != null) listener.onStopTrackingTouch(this, touchingLeft);
                    touchingLeft = null;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float value) {
        if (touchingLeft) left = Math.min(value, right);
        else right = Math.max(value, left);
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, true);
    }
}
