/*
 * Shows a left menu by horizontal scrolling: scroll offset 0 shows the menu, and offset menuWidth
 * shows only the content, which fills the view. onMeasure sizes both panes from the view's width,
 * and onLayout jumps to the state held in open. Lifting a finger settles at the nearer end, and
 * every scroll change reports how far the menu is open to the listener.
 */
package com.drasabex.app.widgets.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A side menu that slides in from the left over the content. Its one child is a horizontal
 * layout holding the menu first and the content second; the menu takes 80% of the width.
 */
public class SlidingMenuLayout extends HorizontalScrollView {

    /**
     * onMenuSlide gets how far the menu is open, from 0 (closed) to 1 (open).
     */
    public interface Listener {
        void onMenuOpened();

        void onMenuClosed();

        void onMenuSlide(float openRatio);
    }

    private Listener listener;
    /**
     * Recomputed on each measure and 0 before the first one.
     */
    private int menuWidth;
    private boolean open;

    public SlidingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setDragListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        // A 1080 px width gives an 864 px menu and 1080 px content, so the scroll range is 0 to
        // 864.
        menuWidth = width * 4 / 5;
        // The child widths are set before super.onMeasure so the wrapper is measured with them;
        // the menu must be child 0 and the content child 1.
        wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
        wrapper.getChildAt(1).getLayoutParams().width = width;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Only after a bounds change, it jumps without animation to the end that open names,
            // so a new size never leaves the menu half open.
            scrollTo(open ? 0 : menuWidth, 0);
        }
    }

    public void openMenu() {
        open = true;
        smoothScrollTo(0, 0);
        if (listener != null) {
            // The listener is told at once, before the smooth scroll finishes.
            listener.onMenuOpened();
        }
    }

    public void closeMenu() {
        open = false;
        smoothScrollTo(menuWidth, 0);
        if (listener != null) {
            listener.onMenuClosed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting a finger always settles the menu: with menuWidth 864, scrollX below 432
            // opens it, otherwise it closes. The event is consumed, so the scroll view does not
            // also fling.
            if (getScrollX() < menuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && menuWidth > 0) {
            // Offset 0 gives 1, offset menuWidth gives 0, and 432 of 864 gives 0.5.
            listener.onMenuSlide(1 - (float) l / menuWidth);
        }
    }
}
