/*
 * Clips the ImageView's normal drawing to a circle centred in the view, with a diameter equal to
 * the shorter side, then strokes a border ring along its edge. Border width and colour are read
 * once from the layout attributes. The width defaults to 0, which draws no border, and the colour
 * defaults to opaque white.
 */
package com.drasabex.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drasabex.app.R;

/**
 * An ImageView drawn inside a circle, with a border (attributes border_width and border_color).
 */
public class CircleImageView extends ImageView {
    private final Path circle = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xFFFFFFFF));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200 by 300 view gives radius 100, centred at 100,150.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is rebuilt on every draw because the size can change, and reusing one object
        // avoids an allocation per frame.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring removes the clip before the border is stroked.
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its circle, so pulling the radius in by half the width keeps
            // the ring inside: radius 100 and width 8 draw at 96, covering 92 to 100.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderWidth / 2f, borderPaint);
        }
    }
}
