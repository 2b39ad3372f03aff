/*
 * Stand-in for MagicIndicator's LinePagerIndicator: a line at the bottom under the selected tab,
 * as wide as the tab (MODE_MATCH_EDGE) or as its content (MODE_WRAP_CONTENT, a third of it here).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode;
    /**
     * The stub only stores these two interpolators. The library uses them to move the line's two
     * ends while a page scrolls.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = Arrays.asList(0xFF000000);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] lefts = new int[0];
    private int[] rights = new int[0];
    private int selected;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public void onPositionDataProvide(int[] lefts, int[] rights) {
        this.lefts = lefts;
        this.rights = rights;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected >= lefts.length || colors.isEmpty()) return;
        float left = lefts[selected];
        float right = rights[selected];
        // MODE_EXACTLY is trimmed the same way. The library draws it at a set line width, which
        // this stub has no setter for.
        if (mode != MODE_MATCH_EDGE) {
            float inset = (right - left) / 3f;
            left += inset;
            right -= inset;
        }
        float height = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(colors.get(selected % colors.size()));
        canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
    }
}
