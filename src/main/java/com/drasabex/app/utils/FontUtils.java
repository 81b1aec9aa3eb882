/*
 * Loads the icon font from the assets on the first call and keeps it in a static field for all
 * later calls. Each call applies the font with the given style. A negative size is ignored just
 * like 0.
 */
package com.drasabex.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shows a text view's text in the app's icon font (assets/fonts/iconfont.ttf), whose glyphs the
 * R.string.icon_* strings name.
 */
public final class FontUtils {
    private static Typeface iconFont;

    private FontUtils() {
    }

    /**
     * style is the Typeface style; size is the text size in sp, 0 keeping the view's own.
     */
    public static void setIconFont(Context context, TextView textView, int style, int size) {
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/iconfont.ttf");
        }
        textView.setTypeface(iconFont, style);
        if (size > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
