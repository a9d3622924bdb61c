/*
 * A FrameLayout holding a ViewPager with a "current/total" text at the bottom, optionally
 * advancing itself on a timer. The setters only store settings. start must be called afterwards,
 * because it installs a new adapter, resets the indicator and restarts the timer. The adapter
 * creates a new holder from the creator for every page it instantiates.
 */
package com.fenbelor.mylibrary.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenbelor.mylibrary.ui.banner.holder.BannerViewHolder;
import com.fenbelor.mylibrary.ui.banner.holder.HolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 翻页，可自动播放，底部显示页码
 */
public class Banner extends FrameLayout {
    // 页码位置：5 左，6 中，7 右
    private static final int INDICATOR_LEFT = 5;
    /**
     * Only 5 and 7 are checked, so any other value, 6 included, centers the indicator.
     */
    private static final int INDICATOR_RIGHT = 7;

    private final ViewPager viewPager;
    private final TextView indicator;
    private boolean autoPlay;
    /**
     * The auto-play interval in milliseconds, used both for the first delay and between later
     * advances.
     */
    private int delayTime = 3000;
    /**
     * Never null: setPages replaces null with an empty list. The list is kept as given, not
     * copied.
     */
    private List<?> pages = new ArrayList<>();
    private HolderCreator<? extends BannerViewHolder> creator;

    /**
     * Moves to the next page and wraps around with modulo. With 4 pages, page 3 goes back to 0.
     * With 0 or 1 page it does not move but still reposts itself.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
            }
            // Reposts itself every time, so it keeps running until stopAutoPlay removes it.
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The indicator follows both user swipes and timer advances.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * Casts the params added in the constructor to FrameLayout's LayoutParams, then asks for a new
     * layout so the new gravity takes effect.
     */
    public Banner setIndicatorGravity(int gravity) {
        int horizontal = gravity == INDICATOR_LEFT ? Gravity.LEFT
                : gravity == INDICATOR_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        indicator.requestLayout();
        return this;
    }

    /**
     * The creator must not be null when pages is non-empty, because instantiateItem calls it for
     * every page.
     */
    public Banner setPages(List<?> pages, HolderCreator<? extends BannerViewHolder> creator) {
        this.pages = pages == null ? new ArrayList<>() : pages;
        this.creator = creator;
        return this;
    }

    public Banner start() {
        // A new adapter on every start makes the pager pick up the current pages and creator.
        viewPager.setAdapter(new BannerAdapter());
        updateIndicator(0);
        // Removing any pending task first keeps repeated start calls from running two timers at
        // once.
        stopAutoPlay();
        if (autoPlay) {
            postDelayed(autoPlayTask, delayTime);
        }
        return this;
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    private void updateIndicator(int position) {
        // The shown number is 1-based: position 0 of 3 pages shows "1/3", and an empty list shows
        // nothing.
        indicator.setText(pages.isEmpty() ? "" : (position + 1) + "/" + pages.size());
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The holder is raw-typed, so onBind receives pages.get(position) unchecked. The data
            // type must match the holder's type parameter.
            BannerViewHolder holder = creator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), position, pages.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page object is the view itself, as returned by instantiateItem, so it can be
            // removed directly.
            container.removeView((View) object);
        }
    }
}
