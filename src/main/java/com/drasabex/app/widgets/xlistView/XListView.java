/*
 * Adds pull-to-refresh and load-more to a ListView through a fixed header and footer. Touch
 * handling grows the header while the list is at its top. On release it either parks the header at
 * readyHeight and calls onRefresh, or collapses it. Reaching the last row on release, or tapping
 * the footer, calls onLoadMore. The refreshing and loadingMore flags block repeat calls until
 * stopRefresh and stopLoadMore clear them.
 */
package com.drasabex.app.widgets.xlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drasabex.app.R;

/**
 * A ListView that refreshes when pulled down at its top and loads more from a footer row. It
 * always holds one header row (xlistview_header), so item positions start at 1.
 */
public class XListView extends ListView {
    /**
     * The header grows by half the finger's travel: a 100 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 0.5f;

    /**
     * onRefresh when the list is pulled down and let go, onLoadMore when the footer is reached
     * or tapped.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View footerContent;
    private final TextView footerHint;
    private final View footerProgress;
    /**
     * 60 dp as pixels, so density 2 gives 120 px; pulling past this arms a refresh.
     */
    private final int readyHeight;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 marks that no gesture is being tracked.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header starts collapsed to height 0.
        setHeaderHeight(0);
        // The header and footer rows are not selectable and carry null data.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // Load-more starts off, with its footer content hidden; callers turn it on.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // Only the footer's content is hidden, while the footer row stays in the list.
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerProgress.setVisibility(GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerHint.setText(R.string.xlistview_header_hint_normal);
        // Collapsing the header makes the next pull start from zero.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        // Brings back the hint that startLoadMore hid.
        footerHint.setVisibility(VISIBLE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerProgress.setVisibility(GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Negative heights clamp to 0, so moving up past collapse keeps the header closed.
        params.height = Math.max(height, 0);
        headerContent.setLayoutParams(params);
    }

    private void startLoadMore() {
        // The loadingMore guard blocks a second onLoadMore while one is running; with no listener
        // nothing changes.
        if (pullLoadEnabled && !loadingMore && listener != null) {
            loadingMore = true;
            footerHint.setVisibility(GONE);
            footerProgress.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the measured motion unaffected by the list content
                // shifting as the header resizes.
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move measures only the step since the previous event.
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                int height = headerContent.getLayoutParams().height;
                // The header resizes only at the top of the list and when it is already open or
                // the finger moves down. Returning true stops the list from scrolling meanwhile.
                // With height 100, a 40 px step makes 120, and "ready" needs strictly more than
                // readyHeight.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (height + deltaY * PULL_RATIO));
                    headerHint.setText(height + deltaY * PULL_RATIO > readyHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    return true;
                }
                // An upward move with the last row visible only changes the hint; loading waits
                // for the release.
                if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    footerHint.setText(R.string.xlistview_footer_hint_ready);
                }
                break;
            // Covers up, cancel and any other action, each of which ends tracking.
            default:
                lastY = -1;
                // With readyHeight 120, a release at 150 starts a refresh and parks the header at
                // 120 with the loading text, while a release at 100 collapses it.
                if (pullRefreshEnabled && !refreshing && headerContent.getLayoutParams().height > readyHeight) {
                    refreshing = true;
                    headerHint.setText(R.string.xlistview_header_hint_loading);
                    setHeaderHeight(readyHeight);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                // Any release with the last row visible tries to load more, even in a list short
                // enough to fit; startLoadMore decides whether it runs.
                if (getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        // Events not consumed above reach the ListView for normal scrolling and clicks.
        return super.onTouchEvent(event);
    }
}
