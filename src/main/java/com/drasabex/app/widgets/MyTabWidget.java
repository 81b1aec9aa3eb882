/*
 * Builds a horizontal row of equal-width tabs from the bottom_labels array in the layout. Each tab
 * is a LinearLayout whose child 0 is the label and child 1 a red dot, and the other methods rely
 * on that order. A tap recolours the labels through setTabsDisplay and then reports the index to
 * the listener. No tab shows as selected until setTabsDisplay is first called.
 */
package com.drasabex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasabex.app.R;

/**
 * The bottom tab bar: one tab per label of the bottom_labels attribute, each with a red dot that
 * tells of something new. A tapped tab is shown selected and reported to the listener.
 */
public class MyTabWidget extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    private OnTabSelectedListener listener;

    public MyTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyTabWidget);
        CharSequence[] labels = array.getTextArray(R.styleable.MyTabWidget_bottom_labels);
        array.recycle();
        // When the attribute is absent the array is null, and the bar stays empty.
        for (int i = 0; labels != null && i < labels.length; i++) {
            // The final copy lets the click listener capture this tab's index.
            final int index = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setGravity(Gravity.CENTER);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            TextView dot = new TextView(context);
            dot.setText("●");
            dot.setTextColor(Color.RED);
            // INVISIBLE rather than GONE keeps the dot's space, so showing it later does not shift
            // the label.
            dot.setVisibility(INVISIBLE);
            tab.addView(label);
            tab.addView(dot);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colours change before the listener runs, so the listener sees the bar
                    // already showing the new selection.
                    setTabsDisplay(getContext(), index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 shares the width equally: four tabs in 1080 px get 270 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the red dot of a tab.
     */
    public void setIndicateDisplay(int tab, boolean visible) {
        // An index at or past the tab count is ignored; a negative one is not checked.
        if (tab < getChildCount()) {
            ((LinearLayout) getChildAt(tab)).getChildAt(1).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shows the tab at index selected and the others not.
     */
    public void setTabsDisplay(Context context, int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) ((LinearLayout) getChildAt(i)).getChildAt(0);
            // The selected label takes primary_colors and the others text_black, so an index
            // matching no tab leaves all of them black.
            label.setTextColor(context.getResources().getColor(i == index ? R.color.primary_colors : R.color.text_black));
        }
    }
}
