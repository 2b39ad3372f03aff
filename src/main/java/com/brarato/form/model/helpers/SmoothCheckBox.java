/*
 * Draws a round check box in onDraw from two fields. checked is the logical state, and fraction is
 * how much of the fill is drawn. setChecked sets checked at once, then either jumps fraction to
 * its target or animates it there over 200 ms, redrawing on each step. toggle always animates,
 * while the one-argument setChecked never does.
 */
package com.brarato.form.model.helpers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.brarato.base.cache.ThemeCache;

/**
 * A round check box: a grey ring when unchecked, a theme-coloured disc with a white tick when
 * checked; the change may grow the disc in.
 */
public class SmoothCheckBox extends View implements Checkable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    /** How far the disc has grown in, 0..1. */
    private float fraction;
    /**
     * Kept so that a new change can cancel a running animation before starting its own.
     */
    private ValueAnimator animator;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        if (animator != null) {
            // Cancelling stops the old animator's updates from fighting the new target.
            animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            // Starting from the current fraction rather than 0 or 1 lets a reversed change carry
            // on from where the disc is drawn.
            animator = ValueAnimator.ofFloat(fraction, target).setDuration(200);
            animator.addUpdateListener(a -> {
                fraction = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 px inset keeps the 2 px ring inside the view: for example, a 40 px view gives
        // radius 40/2 - 2 = 18.
        float radius = size / 2f - 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        if (fraction > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ThemeCache.INSTANCE.getPrimary());
            canvas.drawCircle(cx, cy, radius * fraction, paint);
            // The tick is drawn only when the disc is full, not while it is still growing.
            if (fraction == 1f) {
                paint.setStyle(Paint.Style.STROKE);
                // The stroke scales with the box, so a 40 px view gets a 4 px tick.
                paint.setStrokeWidth(size / 10f);
                paint.setColor(Color.WHITE);
                tick.reset();
                // The points are fractions of the radius, so the tick keeps its shape at any size.
                tick.moveTo(cx - radius * 0.45f, cy);
                tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
                tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
                canvas.drawPath(tick, paint);
            }
        }
    }
}
