/*
 * Serves LaunchActivity's guide pages from its pageViews list, and each page view is also its own
 * ViewPager key. Backgrounds for the first three pages are set only when the pager instantiates
 * them.
 */
package com.drasabex.app.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.drasabex.app.R;

class GuidePagerAdapter extends PagerAdapter {

    final LaunchActivity activity;

    GuidePagerAdapter(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key, so identity is the right match.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // After GuideRestartListener clears pageViews, this returns 0 and the pager has no pages.
        return activity.pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView(activity.pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        switch (position) {
            case 0:
                activity.page1.setBackgroundResource(R.drawable.guide_page1);
                break;
            case 1:
                activity.page2.setBackgroundResource(R.drawable.guide_page2);
                break;
            case 2:
                activity.page3.setBackgroundResource(R.drawable.guide_page3);
                break;
            // Positions above 2 keep whatever background their view already has.
            default:
                break;
        }

        container.addView(activity.pageViews.get(position));
        return activity.pageViews.get(position);
    }
}
