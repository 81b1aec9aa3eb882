/*
 * Serves the views that GuideAfterSignupActivity built in pageViews. The pager adds and removes
 * those same views, so each page keeps one view.
 */
package com.drasabex.app.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drasabex.app.R;

/**
 * Pager over the five welcome pages shown after sign-up; page n shows the picture gas n.
 */
class GuideAfterSignupPagerAdapter extends PagerAdapter {
    /**
     * Indexed by position, so pageViews may hold at most five views; a sixth would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] PICTURES = {R.drawable.gas1, R.drawable.gas2, R.drawable.gas3, R.drawable.gas4, R.drawable.gas5};
    final GuideAfterSignupActivity activity;

    GuideAfterSignupPagerAdapter(GuideAfterSignupActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return activity.pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(activity.pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.pageViews.get(position);
        page.setBackgroundResource(PICTURES[position]);
        container.addView(page);
        return page;
    }
}
