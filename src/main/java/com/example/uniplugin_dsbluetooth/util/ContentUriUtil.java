/*
 * Turns a Uri into a filesystem path by trying three sources in order: the Uri's own path, then
 * the provider's data column, then a cached copy.
 */
package com.example.uniplugin_dsbluetooth.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.uniplugin_dsbluetooth.TestModel;

import java.io.File;

public class ContentUriUtil {

    /**
     * A file Uri gives its path; a content Uri gives the provider's _data column where it has one,
     * else the path of the copy that TestModel.uriToFileApiQ makes in the cache directory.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A missing column or a null value falls through to the copy instead of returning
                // null.
                if (column != -1 && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        } catch (IllegalArgumentException e) {
            // The provider has no _data column.
        }
        File file = TestModel.uriToFileApiQ(uri, context);
        // Returns null only when no copy could be made.
        return file == null ? null : file.getAbsolutePath();
    }
}
