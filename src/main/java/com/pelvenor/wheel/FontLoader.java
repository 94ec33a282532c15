/*
 * Lazily builds one typeface from a font file in the application's assets on the first call, then
 * returns that cached instance on every later call.
 */
package com.pelvenor.wheel;

import android.content.Context;
import android.graphics.Typeface;

public final class FontLoader {
    private static Typeface typeface=null;
    public static Typeface getTypeface(Context context)
    {
        if(typeface==null)
        {
            typeface=Typeface.createFromAsset(context.getApplicationContext().getAssets(),"fonts/cond.ttf");
        }
        return typeface;
    }
}
