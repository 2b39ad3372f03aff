// Stand-in for Banner 1.4 (com.youth.banner): a pager of images that a loader fills, with a
// "page/count" number indicator and optional auto play.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    /** setBannerStyle: the indicator shows "page/count". */
    public static final int NUM_INDICATOR = 2;

    private final ViewPager pager;
    private final TextView numIndicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private ImageLoaderInterface loader;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The starting style here is the number indicator, while the library's default style is the
     * circle indicator.
     */
    private int style = NUM_INDICATOR;
    private boolean autoPlay = true;
    private int delayTime = 2000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // After the last page this jumps back to the first. The library pads its pages so
                // that auto play loops forward without a backward jump.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        numIndicator = new TextView(context);
        numIndicator.setTextColor(Color.WHITE);
        numIndicator.setBackgroundColor(0x80000000);
        addView(numIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (this.listener != null) pager.removeOnPageChangeListener(this.listener);
        this.listener = listener;
        if (listener != null) pager.addOnPageChangeListener(listener);
    }

    public Banner setBannerStyle(int style) {
        this.style = style;
        return this;
    }

    @SuppressWarnings("rawtypes")
    public Banner setImageLoader(ImageLoaderInterface loader) {
        this.loader = loader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        if (images != null) this.images.addAll(images);
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            pager.setPageTransformer(true, null);
        }
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** 5 left, 6 centre, 7 right: where the indicator sits at the bottom. */
    public Banner setIndicatorGravity(int gravity) {
        int horizontal = gravity == 5 ? Gravity.START : gravity == 6 ? Gravity.CENTER_HORIZONTAL : Gravity.END;
        ((LayoutParams) numIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        numIndicator.requestLayout();
        return this;
    }

    /** Shows the images from the first page on, and starts auto play when it is on. */
    public Banner start() {
        handler.removeCallbacks(next);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = loader.createImageView(getContext());
                loader.displayImage(getContext(), images.get(position), view);
                container.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        showNumber(0);
        // Auto play keeps running while the user drags. The library stops it on touch down and
        // restarts it on release.
        if (autoPlay) handler.postDelayed(next, delayTime);
        return this;
    }

    private void showNumber(int position) {
        numIndicator.setVisibility(style == NUM_INDICATOR && !images.isEmpty() ? VISIBLE : GONE);
        numIndicator.setText((position + 1) + "/" + images.size());
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
