/*
 * Opens a row when a touch that went down on it is lifted more than a quarter of the list's width
 * to the left. Opening shows the row's back view and shifts its front view left, leaving
 * offsetLeft pixels of the front visible. Every opened front is remembered, so closeOpenedItems
 * can slide them all back. The view ids and the offset come from layout attributes.
 */
package com.drasabex.app.widgets.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drasabex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows open with a swipe to the left: the row's front view (swipeFrontView)
 * slides aside by the row width less swipeOffsetLeft and shows the back view (swipeBackView)
 * below it, e.g. a remove button.
 */
public class SwipeListView extends ListView {
    private final int frontViewId;
    private final int backViewId;
    private final float offsetLeft;
    /**
     * Fronts opened since the last close; the same view can be added more than once.
     */
    private final List<View> openedFronts = new ArrayList<>();
    private SwipeItemCallback callback;
    private float downX;
    /**
     * The adapter position under the finger at down, or INVALID_POSITION when it is on no row.
     */
    private int downPosition;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
        backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
        offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
        a.recycle();
    }

    public void setSwipeItemCallback(SwipeItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Slides every open row closed again.
     */
    public void closeOpenedItems() {
        for (View front : openedFronts) {
            front.setTranslationX(0);
        }
        openedFronts.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downPosition = pointToPosition((int) event.getX(), (int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                && downX - event.getX() > getWidth() / 4f) {
            openItem(downPosition);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Opens the row at the adapter position, as a swipe to the left does.
     */
    public void openItem(int position) {
        // The child index is the position minus the first visible position, and a row scrolled off
        // screen has no child, so nothing happens.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        if (callback != null) {
            // The callback fires before the views are looked up, so it runs even when the row
            // lacks a front or back view.
            callback.onSwipe();
        }
        View front = row.findViewById(frontViewId);
        View back = row.findViewById(backViewId);
        if (front != null && back != null) {
            back.setVisibility(VISIBLE);
            // A 1080 px row with offset 120 moves its front by -960, leaving 120 px of it showing.
            front.setTranslationX(-(row.getWidth() - offsetLeft));
            openedFronts.add(front);
        }
    }
}
