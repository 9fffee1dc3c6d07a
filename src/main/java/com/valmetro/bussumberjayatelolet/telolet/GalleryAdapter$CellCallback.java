package com.valmetro.bussumberjayatelolet.telolet;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

// Puts a loaded thumbnail in its cell, unless the cell shows another photo by now
final class GalleryAdapter$CellCallback implements LoadCallback {

    final ImageView cell;
    final String path;

    GalleryAdapter$CellCallback(ImageView cell, String path) {
        this.cell = cell;
        this.path = path;
    }

    @Override
    public final void onBitmapLoaded(BitmapDrawable drawable) {
        if (path.equals(cell.getTag())) {
            cell.setImageDrawable(drawable);
        }
    }
}
