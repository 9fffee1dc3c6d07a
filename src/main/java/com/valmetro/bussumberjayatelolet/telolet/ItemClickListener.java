/*
 * Opens the tapped photo in any activity that views image content URIs.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

// A tap shows the photo in a viewer, through FileAssetProvider
final class ItemClickListener implements AdapterView.OnItemClickListener {

    final Gallery79669 activity;

    ItemClickListener(Gallery79669 activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The asset path follows the provider authority, and FileAssetProvider strips the leading
        // slash to find the asset again.
        intent.setDataAndType(Uri.parse("content://com.valmetro.bussumberjayatelolet.telolet.provider.FileAssetProvider/"
                + activity.getPhotoAssetPath(position)), "image/*");
        // Lets the viewer read this URI without holding its own permission on the provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
