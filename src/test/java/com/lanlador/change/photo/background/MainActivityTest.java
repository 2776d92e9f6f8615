/*
 * Drives MainActivity in Robolectric with the path of a 100 by 100 PNG whose left half is CUT and
 * right half transparent, and checks what each control does to the shown cut-out or the background
 * view. Every test starts from open, which writes the file, sets the activity up and waits in
 * loaded until the delayed load has drawn the cut-out. Pixels at x 10 and x 90 stand for the kept
 * and the erased half, and later work is awaited with Photos.waitFor.
 */
package com.lanlador.change.photo.background;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Opaque colour of the cut-out's kept half, checked again after saving and after going back to
     * Edit.
     */
    private static final int CUT = 0xFFF0A080;
    private File cutOut;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ImageView shown;
    private ImageView background;

    @Before
    public void open() throws Exception {
        // Passed as the "iname" extra; pixels with x below 50 are CUT and the rest fully
        // transparent.
        cutOut = Photos.write(RuntimeEnvironment.getApplication().getCacheDir(), 100, 100, CUT, Color.TRANSPARENT);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("iname", cutOut.getPath())).setup();
        loaded();
    }

    /** The cut-out is loaded one second after the screen starts. */
    private void loaded() throws Exception {
        // Read from the controller each time, so after a recreate the fields point at the new
        // activity and its views.
        activity = controller.get();
        shown = activity.findViewById(R.id.back_ground);
        background = activity.findViewById(R.id.collageBgView);
        // Running only what is due now must not show the cut-out yet; advancing the paused clock
        // one second then fires the delayed load, and waitFor covers decoding that ends later.
        shadowOf(getMainLooper()).idle();
        assertNull(shown.getDrawable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Photos.waitFor(() -> shown.getDrawable() != null);
    }

    private Bitmap shownBitmap() {
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    @Test
    public void opacityBarSetsTheCutOutsAlpha() {
        ((SeekBar) activity.findViewById(R.id.size)).setProgress(128);
        // Compared as doubles within 1 of 128 in the kept half, while the erased half must keep
        // alpha 0 rather than be lifted by the bar.
        assertEquals(128, Color.alpha(shownBitmap().getPixel(10, 50)), 1);
        assertEquals(0, Color.alpha(shownBitmap().getPixel(90, 50)));
    }

    @Test
    public void effectSpinnerAppliesTheChosenEffect() throws Exception {
        ((Spinner) activity.findViewById(R.id.effect)).setSelection(3);
        // The effect lands later, so the test waits until the kept half turns gray, red equal to
        // green equal to blue, for spinner position 3.
        Photos.waitFor(() -> {
            int c = shownBitmap().getPixel(10, 50);
            return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
        });
        assertEquals(0xFF, Color.alpha(shownBitmap().getPixel(10, 50)));
        assertEquals(0, Color.alpha(shownBitmap().getPixel(90, 50)));
    }

    @Test
    public void everyEffectChangesTheCutOutAndKeepsItsErasedPartClear() {
        // Index 0 gives the baseline; each later index in Constants.effect, whose entry names the
        // failure, must change it and keep x 95 transparent, with no waiting after effect()
        // returns.
        activity.eff(0);
        activity.effect();
        Bitmap original = shownBitmap();
        for (int i = 1; i < Constants.effect.length; i++) {
            activity.eff(i);
            activity.effect();
            assertFalse(Constants.effect[i], original.sameAs(shownBitmap()));
            assertEquals(Constants.effect[i], 0, Color.alpha(shownBitmap().getPixel(95, 50)));
        }
    }

    @Test
    public void fitSpinnerSetsTheBackgroundScaleType() throws Exception {
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(6);
        Photos.waitFor(() -> background.getScaleType() == ImageView.ScaleType.FIT_XY);
    }

    @Test
    public void builtInBackgroundsAreListedSetAndCleared() {
        View list = activity.findViewById(R.id.gallery_list), close = activity.findViewById(R.id.close);
        // Opening the list hides the LL view; entries are found by tag, and img02 is expected to
        // fill the background with 0xFF81C784.
        activity.findViewById(R.id.pick).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LL).getVisibility());

        list.findViewWithTag("img02").performClick();
        Bitmap chosen = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(0xFF81C784, chosen.getPixel(0, 0));
        close.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LL).getVisibility());

        activity.findViewById(R.id.pick).performClick();
        // The n entry empties the background: the drawable stays a BitmapDrawable but holds no
        // bitmap, and the list closes too.
        activity.findViewById(R.id.n).performClick();
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void galleryPhotoBecomesTheBackground() throws Exception {
        File photo = Photos.write(activity.getCacheDir(), 40, 40, Color.BLUE, Color.BLUE);
        activity.findViewById(R.id.gallery).performClick();
        // The gallery button must start an ACTION_PICK for a result; the answer is a file URI to
        // an all-blue photo, decoded later.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Photos.waitFor(() -> background.getDrawable() != null);
        assertEquals(Color.BLUE, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void pickedColourBecomesTheBackgroundAndCancelLeavesIt() {
        // Half a radius straight above the wheel's centre is expected to give hue 90, saturation
        // 0.5 and full value, read from the background colour after OK.
        touchColourWheel(0, 0.5f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        int chosen = ((ColorDrawable) background.getBackground()).getColor();
        float[] hsv = new float[3];
        Color.colorToHSV(chosen, hsv);
        assertEquals(90, hsv[0], 2);
        assertEquals(0.5, hsv[1], 0.03);
        assertEquals(1, hsv[2], 0.01);

        touchColourWheel(1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(chosen, ((ColorDrawable) background.getBackground()).getColor());
    }

    /** Opens the picker and touches its wheel at (dx, dy) radii right of and above its centre. */
    private void touchColourWheel(float dx, float dy) {
        activity.findViewById(R.id.color).performClick();
        shadowOf(getMainLooper()).idle();
        // The wheel is taken to be the first child of the layout holding the dialog's first
        // SeekBar.
        View bar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        View wheel = ((ViewGroup) bar.getParent()).getChildAt(0);
        float r = wheel.getWidth() / 2f;
        // Screen y grows downward, so dy is subtracted: with a wheel 200 wide, r is 100 and (0,
        // 0.5) lands at (100, 50).
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                r + dx * r, r - dy * r, 0));
    }

    /**
     * Depth-first search for the first SeekBar under view, or null when there is none.
     */
    private static View find(View view) {
        if (view instanceof SeekBar) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cutOutIsDraggedOverTheBackground() {
        // Drags from (100, 100) to (130, 120) on the container; the cut-out's translation must
        // follow the finger by 30 and 20.
        Photos.drag(activity.findViewById(R.id.container), 100, 100, 130, 120);
        assertEquals(30, shown.getTranslationX(), 0.5);
        assertEquals(20, shown.getTranslationY(), 0.5);
    }

    @Test
    public void saveWritesTheComposedPictureToTheGalleryAndShareSendsIt() throws Exception {
        activity.findViewById(R.id.share).performClick();
        assertEquals("To share First save It", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.save).performClick();
        String said = "Image is save here ";
        Photos.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(said));
        // Saving finishes later and names the written file at the end of its toast.
        String path = ShadowToast.getTextOfLatestToast().substring(said.length());
        Bitmap saved = BitmapFactory.decodeFile(path);
        View container = activity.findViewById(R.id.container);
        assertEquals(container.getWidth(), saved.getWidth());
        // The cut-out is expected centred, so 10 pixels left of centre are CUT and 10 right show
        // the backdrop 0xFFE0E0E0.
        int cx = saved.getWidth() / 2, cy = saved.getHeight() / 2;
        assertEquals(CUT, saved.getPixel(cx - 10, cy));
        assertEquals(0xFFE0E0E0, saved.getPixel(cx + 10, cy));
        Cursor gallery = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // The media store's first row is taken as the saved picture and must decode to the same
        // pixels.
        assertTrue(gallery.moveToFirst());
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                gallery.getLong(gallery.getColumnIndex(MediaStore.Images.Media._ID)));
        assertTrue(saved.sameAs(BitmapFactory.decodeStream(
                activity.getContentResolver().openInputStream(image))));

        activity.findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the saved file's
        // URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backReopensEditWithTheSameCutOut() throws Exception {
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        // Back hands the cut-out's path on as "index" and finishes; Edit built from that intent
        // must load the same half-clear cut-out.
        assertEquals(cutOut.getPath(), back.getStringExtra("index"));
        assertTrue(activity.isFinishing());

        MyView view = Robolectric.buildActivity(Edit.class, back).setup().get()
                .findViewById(R.id.imageView1);
        Photos.waitFor(() -> view.cropimage() != null);
        Bitmap cut = view.cropimage();
        assertEquals(CUT, cut.getPixel(2, cut.getHeight() / 2));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 2, cut.getHeight() / 2)));
    }

    @Test
    public void recreationReloadsTheCutOut() throws Exception {
        // Recreate destroys and rebuilds the activity; loaded then waits the second again for the
        // new instance.
        controller.recreate();
        loaded();
        assertEquals(CUT, shownBitmap().getPixel(10, 50));
    }
}
