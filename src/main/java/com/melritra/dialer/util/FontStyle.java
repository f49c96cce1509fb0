/*
 * Loads the bold typeface from the app's assets once per instance; if the file is missing,
 * construction fails.
 */
package com.melritra.dialer.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontStyle {
    Typeface typeface;

    public FontStyle(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueBold.ttf");
    }
}
