/*
 * A ContentProvider that only reads. openAssetFile opens an app asset as a file descriptor, and
 * getType guesses a MIME type from the file name. query, insert, delete and update do nothing and
 * return null or 0.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

// Serves the bytes of the asset that a content URI names by its path
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException e) {
            // Any IOException becomes FileNotFoundException, the only checked exception this
            // method may throw.
            throw new FileNotFoundException("No asset: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns null when the file extension is not a known type.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
