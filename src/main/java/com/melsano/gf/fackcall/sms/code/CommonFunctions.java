package com.melsano.gf.fackcall.sms.code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Helpers of the call screens.
 */
public class CommonFunctions {

    /**
     * Sets the call screens' typeface, the built-in light sans serif, on every TextView under v.
     */
    public void overrideFonts(Context context, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                overrideFonts(context, group.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
    }

    /**
     * Scales the image so that its longer side is maxSize, keeping its aspect ratio.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width > height) {
            height = Math.max(1, height * maxSize / width);
            width = maxSize;
        } else {
            width = Math.max(1, width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Returns a copy of the bitmap whose pixels have the given alpha, from 0 (clear) to 255.
     */
    public Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutable);
        canvas.drawColor((opacity & 0xFF) << 24, PorterDuff.Mode.DST_IN);
        return mutable;
    }

    /**
     * Decodes the image file at path, or returns null if it is not an image.
     */
    public Bitmap orignal(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
