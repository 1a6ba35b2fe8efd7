/*
 * Both touch paths ask swipeEnabled first. The list passed to setListTabsEnabled is kept by
 * reference and read on every touch, so later changes to it apply from the next gesture.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * The home tab pager. A swipe can land on any page, so while one of the tabs is disabled the pages
 * change only through the tab strip, whose disabled tabs take no clicks.
 */
public class CustomSwipeViewPager extends ViewPager {
    private List<Boolean> tabsEnabled;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One flag per tab, in pager order. */
    public void setListTabsEnabled(List<Boolean> tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    private boolean swipeEnabled() {
        // A list that was never set allows swiping. A single false anywhere blocks it, so [true,
        // false, true] turns swiping off for every page.
        return tabsEnabled == null || !tabsEnabled.contains(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is blocked, super is not called, so the pager neither intercepts the
        // gesture nor scrolls; its child views still receive the touches.
        return swipeEnabled() && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled() && super.onTouchEvent(ev);
    }
}
