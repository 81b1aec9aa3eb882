/*
 * Clips the ImageView's normal drawing to a rounded rectangle covering the whole view, with
 * corners of 6 dp.
 */
package com.drasabex.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners, for the document photos.
 */
public class RoundImageView extends ImageView {
    private final Path outline = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Density converts 6 dp to pixels: density 3 gives an 18 px radius.
        float radius = getResources().getDisplayMetrics().density * 6;
        outline.reset();
        outline.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // Save and restore keep the clip to this one draw.
        canvas.save();
        canvas.clipPath(outline);
        super.onDraw(canvas);
        canvas.restore();
    }
}
