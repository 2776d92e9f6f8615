package com.lanlador.change.photo.memory;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapLoader {

    /**
     * Decodes the file at path, sampled down by the largest power of two that keeps it at least
     * reqWidth by reqHeight; null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // From 4000 by 3000 with a request of 1000 by 750, the sample size goes 1, 2, 4. Size 8
        // would give 500 by 375, so it stops at 4 and decodes 1000 by 750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file path from the media store's DATA column, or the URI's own path when the resolver
     * returns no cursor, as for a file URI or a plain path.
     */
    public static String getRealPathFromURI(Uri contentURI, Context context) {
        Cursor cursor = context.getContentResolver().query(contentURI, null, null,
                null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String str = cursor.getString(idx);
            // Closed before returning, so no cursor is left open.
            cursor.close();
            return str;
        }
    }
}
