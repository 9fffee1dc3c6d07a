/*
 * Wraps BitmapFactory: decodes a stream to a Bitmap, or decodes a resource straight into an
 * ImageView.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

final class ImageLoader {

    static Bitmap decodeStream(InputStream in) {
        // Returns null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(in);
    }

    static void load(ImageView view, Resources res, int resId) {
        view.setImageBitmap(BitmapFactory.decodeResource(res, resId));
    }
}
