/*
 * Robolectric tests drive the Edit screen with synthetic touches sent through its container. Each
 * test starts from a 200 by 100 photo file and waits until the eraser view holds a bitmap. The
 * tests then check erased alpha, tool switching, undo history, saving, state restore and the ad
 * retry schedule. onScreen and erase turn photo pixels into container coordinates, so strokes land
 * on the intended pixels whatever the view's move and zoom.
 */
package com.lanlador.change.photo.background;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * This is opaque red in ARGB. Assertions compare whole pixels against it, so an untouched
     * pixel must keep full alpha.
     */
    private static final int RED = 0xFFFF0000;
    private ActivityController<Edit> controller;
    private Edit edit;
    private MyView view;
    private RelativeLayout container;

    @Before
    public void open() throws Exception {
        File photo = Photos.write(RuntimeEnvironment.getApplication().getCacheDir(), 200, 100, RED, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Edit.class)
                .putExtra("index", Uri.fromFile(photo).toString());
        controller = Robolectric.buildActivity(Edit.class, intent).setup();
        edit = controller.get();
        view = edit.findViewById(R.id.imageView1);
        container = edit.findViewById(R.id.container);
        // The photo appears only once loading is done, so setup waits for cropimage to become
        // non-null.
        Photos.waitFor(() -> view.cropimage() != null);
    }

    /** Where the photo's pixel (x, y) shows in the container, with the view's move and zoom. */
    private float[] onScreen(float x, float y) {
        Bitmap photo = view.cropimage();
        // This repeats MyView's centring of the bitmap. The view matrix then applies the pointer
        // tool's translation and scale, and getLeft and getTop shift the point into container
        // coordinates.
        float[] p = {x + (view.getWidth() - photo.getWidth()) / 2f,
                y + (view.getHeight() - photo.getHeight()) / 2f};
        view.getMatrix().mapPoints(p);
        return new float[]{p[0] + view.getLeft(), p[1] + view.getTop()};
    }

    /** A stroke along the photo's row y, from column x1 to x2. */
    private void erase(int x1, int x2, int y) {
        float[] a = onScreen(x1, y), b = onScreen(x2, y);
        Photos.drag(container, a[0], a[1], b[0], b[1]);
    }

    @Test
    public void opensThePhotoScaledToTheViewAndShowsHelp() {
        Bitmap shown = view.cropimage();
        // The photo fits the view and keeps its 2:1 shape: a 400 by 400 view gives f 2 and a 400
        // by 200 bitmap.
        float f = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        assertEquals((int) (200 * f), shown.getWidth());
        assertEquals((int) (100 * f), shown.getHeight());
        assertEquals(RED, shown.getPixel(2, shown.getHeight() / 2));
        // A help dialog opens with the screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aFileThatIsNoImageGivesAMessage() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.jpg");
        FileWriter writer = new FileWriter(bad);
        writer.write("not an image");
        writer.close();
        Robolectric.buildActivity(Edit.class, new Intent().putExtra("index", Uri.fromFile(bad).toString()))
                .setup();
        // The test polls, because the message appears only after decoding has failed.
        Photos.waitFor(() -> "Image could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eraserClearsThePixelsUnderTheStroke() {
        SeekBar size = edit.findViewById(R.id.size);
        edit.findViewById(R.id.draw).performClick();
        assertEquals(View.VISIBLE, size.getVisibility());
        // The stroke along row 40 clears row 43 but not row 48, so with progress 9 the brush's
        // half-width lies between 3 and 8 pixels.
        size.setProgress(9);
        float[] a = onScreen(20, 40), b = onScreen(60, 40);
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // The size bar hides while the finger is down and comes back on ACTION_UP.
        assertEquals(View.INVISIBLE, size.getVisibility());
        container.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, b[0], b[1], 0));
        assertEquals(View.VISIBLE, size.getVisibility());

        Bitmap cut = view.cropimage();
        assertEquals(0, Color.alpha(cut.getPixel(40, 40)));
        assertEquals(0, Color.alpha(cut.getPixel(40, 43)));
        assertEquals(RED, cut.getPixel(40, 48));
        // Column 80 lies past the stroke's end at 60 by more than the round cap's reach.
        assertEquals(RED, cut.getPixel(80, 40));
    }

    @Test
    public void pointerToolMovesAndZoomsThePhotoWithoutErasing() {
        View move = edit.findViewById(R.id.move), draw = edit.findViewById(R.id.draw);
        // Only one of the move and draw buttons shows at a time; the pointer tool is active at
        // start, so move is hidden.
        assertEquals(View.GONE, move.getVisibility());
        Bitmap before = view.cropimage();
        Photos.drag(container, 100, 100, 130, 110);
        // At scale 1, a one-finger drag of 30 by 10 moves the view by exactly that much.
        assertEquals(30, view.getTranslationX(), 0.5);
        assertEquals(10, view.getTranslationY(), 0.5);
        pinch(container.getWidth() / 2f, container.getHeight() / 2f, 40, 80);
        // Fingers moving from 40 to 80 pixels apart double the scale.
        assertEquals(2, view.getScaleX(), 0.05);
        // Pointer gestures do not reach the eraser, so the bitmap is unchanged.
        assertTrue(before.sameAs(view.cropimage()));

        draw.performClick();
        assertEquals(View.VISIBLE, move.getVisibility());
        assertEquals(View.GONE, draw.getVisibility());
        // Pixel (30, 20) is still hit after the move and zoom, because erase maps through the
        // view's matrix.
        erase(30, 31, 20);
        assertEquals(0, Color.alpha(view.cropimage().getPixel(30, 20)));
        assertEquals(RED, view.cropimage().getPixel(60, 20));
        move.performClick();
        assertEquals(View.VISIBLE, draw.getVisibility());
    }

    private void pinch(float cx, float cy, float from, float to) {
        // Puts pointer index 1 in the action's index bits, so the second finger is the one going
        // down or up.
        int pointer2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
        container.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | pointer2, cx, cy, from));
        container.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, to));
        container.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | pointer2, cx, cy, to));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, cx - to / 2, cy, 0));
    }

    private static MotionEvent twoFingers(int action, float cx, float cy, float spacing) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The two fingers sit on a horizontal line through (cx, cy), spacing apart.
            coords[i].x = cx + (i == 0 ? -spacing : spacing) / 2;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // This overload takes pointer properties and coordinates, so the event carries both
        // pointers.
        return MotionEvent.obtain(0, 1, action, 2, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void undoRedoAndResetTheStrokes() {
        View undo = edit.findViewById(R.id.Undo), redo = edit.findViewById(R.id.Redo);
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());
        edit.findViewById(R.id.draw).performClick();
        // These are two separate strokes, so undo removes only the second one, on row 60, and row
        // 20 stays erased.
        erase(10, 40, 20);
        erase(10, 40, 60);
        assertTrue(undo.isEnabled());

        undo.performClick();
        assertEquals(0, Color.alpha(view.cropimage().getPixel(25, 20)));
        assertEquals(RED, view.cropimage().getPixel(25, 60));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(0, Color.alpha(view.cropimage().getPixel(25, 60)));
        // After the only undone stroke is redone, redo is disabled again.
        assertFalse(redo.isEnabled());

        edit.findViewById(R.id.Reset).performClick();
        assertEquals(RED, view.cropimage().getPixel(25, 20));
        assertEquals(RED, view.cropimage().getPixel(25, 60));
        // Reset clears the history, restores every pixel and disables undo.
        assertFalse(undo.isEnabled());
    }

    @Test
    public void okSavesTheCutOutAsPngAndOpensTheBackgroundScreen() throws Exception {
        edit.findViewById(R.id.draw).performClick();
        erase(10, 40, 20);
        edit.findViewById(R.id.Ok).performClick();
        // Polls until Edit has started its next activity.
        Photos.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);

        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The cut-out's path comes under the "iname" extra and must be a PNG, so the erased pixels
        // decode with zero alpha.
        String path = next.getStringExtra("iname");
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(0, Color.alpha(saved.getPixel(25, 20)));
        assertEquals(RED, saved.getPixel(25, 60));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void recreationKeepsTheStrokes() {
        edit.findViewById(R.id.draw).performClick();
        erase(10, 40, 20);
        // recreate saves and restores instance state, so the stroke must survive that round trip.
        controller.recreate();
        MyView again = controller.get().findViewById(R.id.imageView1);
        assertEquals(0, Color.alpha(again.cropimage().getPixel(25, 20)));
        assertEquals(RED, again.cropimage().getPixel(25, 60));

        // The system parcels the state, whose size is limited; the views' own state stays in it.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The whole saved state must parcel to fewer than 20000 bytes.
        assertTrue(parcel.dataSize() < 20000);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        assertTrue(restored.containsKey("android:viewHierarchyState"));
        // A new activity built from the parcelled bundle must show the same erased stroke.
        Edit third = Robolectric.buildActivity(Edit.class, edit.getIntent()).setup(restored).get();
        MyView view3 = third.findViewById(R.id.imageView1);
        assertEquals(0, Color.alpha(view3.cropimage().getPixel(25, 20)));
        assertEquals(RED, view3.cropimage().getPixel(25, 60));
    }

    @Test
    public void adBannerRetriesSixSecondsAfterEachFailure() {
        for (int i = 0; i < 2; i++) {
            long retry = shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis();
            // Each time, the latest task scheduled on the main looper must be about 6000 ms ahead,
            // within 200 ms. Idling 6 seconds runs it, and the test then expects another one
            // scheduled 6000 ms ahead.
            assertEquals(6000, retry - SystemClock.uptimeMillis(), 200);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000));
        }
    }
}
