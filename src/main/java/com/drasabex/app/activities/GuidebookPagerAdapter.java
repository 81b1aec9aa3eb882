/*
 * Fills GuideActivity's prebuilt page views as the pager asks for them. Each view gets its picture
 * and a page number counted from pageViews.
 */
package com.drasabex.app.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasabex.app.R;

/**
 * Pager over the guidebook's pages: page n shows the manual's picture guide n and its number.
 */
class GuidebookPagerAdapter extends PagerAdapter {
    /**
     * Indexed by position, so there can be at most eight page views, and each must contain
     * page_img and page_number.
     */
    private static final int[] PICTURES = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4,
            R.drawable.guide5, R.drawable.guide6, R.drawable.guide7, R.drawable.guide8};
    final GuideActivity activity;

    GuidebookPagerAdapter(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return activity.pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view for that position, the same view that instantiateItem added.
        container.removeView(activity.pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.pageViews.get(position);
        ((ImageView) page.findViewById(R.id.page_img)).setImageResource(PICTURES[position]);
        ((TextView) page.findViewById(R.id.page_number)).setText((position + 1) + "/" + getCount());
        container.addView(page);
        return page;
    }
}
