/*
 * Feeds a grid: the count comes from the string array, and each item is the asset path that the
 * activity gives for its position. Each cell is an ImageView, created once and reused when the
 * grid passes one back. The cell's tag records which path it was bound to last. A thumbnail that
 * BitmapLoader delivers later is applied only if the tag still matches.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

// A square cell per photo of Gallery79669_photo_files, its thumbnail loaded by BitmapLoader
final class GalleryAdapter extends BaseAdapter {

    final Gallery79669 activity;
    private final String[] photoFiles;
    private final BitmapLoader loader;

    GalleryAdapter(Context context, Gallery79669 activity) {
        this.activity = activity;
        this.photoFiles = context.getResources().getStringArray(R.array.Gallery79669_photo_files);
        this.loader = BitmapLoader.create(context);
    }

    @Override
    public final int getCount() {
        return photoFiles.length;
    }

    @Override
    public final String getItem(int position) {
        return activity.getPhotoAssetPath(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Cells are only ever created as ImageViews, so the recycled view can be cast.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(activity);
            cell.setLayoutParams(new AbsListView.LayoutParams(activity.m_galleryItemSize, activity.m_galleryItemSize));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String path = getItem(position);
        // The tag must be set before loading, because the callback compares the path against it.
        cell.setTag(path);
        BitmapDrawable drawable = loader.load(path, new GalleryAdapter$CellCallback(cell, path));
        // Sets whatever load returned at once, so a reused cell drops its old photo; the callback
        // may set the image again later.
        cell.setImageDrawable(drawable);
        return cell;
    }
}
