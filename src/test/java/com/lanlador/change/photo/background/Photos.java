package com.lanlador.change.photo.background;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Photo files and the touch and waiting that the tests of both screens share. */
class Photos {

    /**
     * A PNG file of w by h pixels, its left half in one colour and its right half in another; with
     * no transparent colour it has no alpha channel, as a camera photo.
     */
    static File write(File dir, int w, int h, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? left : right);
            }
        }
        // With both colours opaque, the bitmap is marked as having no alpha, so the PNG has no
        // alpha channel.
        bitmap.setHasAlpha(Color.alpha(left) < 255 || Color.alpha(right) < 255);
        File file = File.createTempFile("photo", ".png", dir);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Runs the main looper until done holds, while background tasks work on their threads. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 20 seconds; the last call decides pass or fail.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** One finger down at the first point, through the others, and up, dispatched by parent. */
    static void drag(View parent, float... xy) {
        // xy holds x, y pairs and needs at least one pair; a single pair gives only down and up.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event time i only has to rise with each event.
            parent.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
        parent.dispatchTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP,
                xy[last], xy[last + 1], 0));
    }
}
