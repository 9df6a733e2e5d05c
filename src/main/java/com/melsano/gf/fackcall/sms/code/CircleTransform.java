/*
 * Plugs GraphicsUtil's circular crop into Picasso. transform returns the cropped bitmap and
 * recycles the source whenever a different bitmap came back, and key names the result for
 * Picasso's cache.
 */
package com.melsano.gf.fackcall.sms.code;

import android.graphics.Bitmap;

import com.melsano.gf.fackcall.sms.GraphicsUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a caller photo to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = new GraphicsUtil().getCroppedBitmap(source);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
