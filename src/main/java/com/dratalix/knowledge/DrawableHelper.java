/*
 * Static helpers between Drawable and Bitmap. toBitmap returns a BitmapDrawable's own bitmap or
 * renders any other drawable onto a new ARGB_8888 bitmap. desaturate draws a bitmap through a
 * zero-saturation colour matrix into a new bitmap of the same size, and toDrawable wraps a bitmap
 * with the context's resources, so the three chain into greying out a drawable.
 */
package com.dratalix.knowledge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Turns a drawable into a bitmap and back, and makes a grey copy of a bitmap.
 */
public class DrawableHelper {

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // This is the drawable's own bitmap and not a copy, so drawing into it changes what
            // that drawable shows.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shapes and colours have no size of their own; they are drawn at 1x1 then.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds set here stay on the drawable after the call returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap desaturate(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 replaces each pixel's colour with its luminance grey while keeping its
        // alpha, so transparent areas stay transparent.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The source bitmap is only read; the grey result is always a separate bitmap.
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    public static Drawable toDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
