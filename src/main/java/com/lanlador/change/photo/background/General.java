package com.lanlador.change.photo.background;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes the app's pictures into its pictures folder and adds them to the gallery. */
public class General {
    private final Context context;

    public General(Context context) {
        this.context = context;
    }

    /** The cut-out, as a PNG so its erased parts stay transparent; null when it cannot be written. */
    public File save(String name, Bitmap bitmap) {
        return write("cutout_" + name + "_", bitmap);
    }

    /** The composed picture; null when it cannot be written. */
    public File save2(Bitmap bitmap) {
        return write("background_", bitmap);
    }

    /**
     * Picks a fresh name in the app's own pictures folder, so saves never overwrite each other.
     * createTempFile puts a unique number between the prefix and ".png", as in
     * "background_123.png".
     */
    private File write(String prefix, Bitmap bitmap) {
        try {
            return write(File.createTempFile(prefix, ".png",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap as a PNG in the given file; null when it cannot be written. */
    public File write(File file, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value has no effect. PNG keeps the alpha channel
                // the cut-out needs.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Runs even when compress throws, so the file is always closed.
                out.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the picture at path into the media store as a new image, so the gallery lists it. */
    public void addImageToGallery(String path, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        // Declared as PNG to match the files this class writes.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        // The gallery entry exists before any bytes are copied into it.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            InputStream in = new FileInputStream(path);
            OutputStream out = resolver.openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // A failed copy removes the entry again, so the gallery keeps no empty picture.
            resolver.delete(uri, null, null);
        }
    }
}
