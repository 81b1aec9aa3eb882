/*
 * Draws a mask around a centred square over the camera preview, plus a line across the square's
 * middle; drawViewfinder only asks for a redraw.
 */
package com.drasabex.app.utils.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drasabex.app.R;

/**
 * Darkens the camera preview around the square the code is to be held in.
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is three fifths of the shorter side: a 1080 by 1920 view gives side 648, left
        // 216 and top 636.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        paint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // Four rectangles leave the square uncovered: a band above it, strips to its left and
        // right at its height, and a band below it.
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, getWidth(), top + side, paint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
        paint.setColor(getResources().getColor(R.color.possible_result_points));
        // The horizontal line runs through the square's vertical centre, edge to edge.
        canvas.drawLine(left, top + side / 2, left + side, top + side / 2, paint);
    }
}
