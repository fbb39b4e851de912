package com.mivalio.worker.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页适配器
 * <p>
 * Keeps the caller's list itself, so the page count follows it; the guide dialog empties it on
 * dismiss.
 */
public class GuidePageAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public GuidePageAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    /**
     * Removes the page object itself, which works after the list was emptied too.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
