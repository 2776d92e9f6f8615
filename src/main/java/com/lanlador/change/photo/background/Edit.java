/*
 * Loads a photo from the URI string in the "index" extra, scales it to fit the image view once
 * that view has been laid out, and hands it to MyView for erasing with undo, redo and a brush
 * size. The view's size is captured into w and h in a posted runnable before FetchFilesTask
 * starts, and init is called once bit holds the image. Pressing Ok crops the image, SaveTask
 * writes it to a file, and that file's path opens MainActivity. On recreation the cropped image is
 * written to the cache directory and read back instead of reloading the photo.
 */
package com.lanlador.change.photo.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanlador.change.photo.floattouch.MultiTouchListener;
import com.lanlador.change.photo.memory.BitmapLoader;
import com.lanlador.change.photo.memory.MemoryManagement;

import java.io.File;

@SuppressWarnings("deprecation")
public class Edit extends Activity {
    /**
     * The undo and redo buttons are passed to bvm in onCreate, so MyView holds references to them
     * as well.
     */
    private ImageView redo;
    private ImageView undo;
    private RelativeLayout container;
    private ImageView draw;
    private ImageView move;
    private String path;
    private MultiTouchListener ml;
    private SeekBar size;
    /**
     * Size of bvm after layout, in pixels. Both stay 0 until the runnable posted in onCreate has
     * run, and resizeA uses them as the box the photo is scaled into.
     */
    private float w, h;

    /**
     * onClick changes MyView.move statically, so only one Edit should be live at a time.
     */
    private MyView bvm;
    /**
     * The image given to bvm in init: either the scaled photo from FetchFilesTask or the bitmap
     * decoded from the saved cache file.
     */
    private Bitmap bit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // After a failed ad load, one retry is posted 6000 ms later and skipped if the activity
        // has been destroyed by then. Each further failure schedules another retry.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            mAdView.loadAd(adRequest);
                        }
                    }
                }, 6000);
            }
        });


        undo = findViewById(R.id.Undo);
        redo = findViewById(R.id.Redo);
        move = findViewById(R.id.move);
        draw = findViewById(R.id.draw);

        size = findViewById(R.id.size);
        size.setOnSeekBarChangeListener(ons);

        container = findViewById(R.id.container);
        bvm = findViewById(R.id.imageView1);
        // bvm receives the seek bar and both history buttons before it gets any bitmap.
        bvm.gone_view(size);
        bvm.undo = undo;
        bvm.redo = redo;

        // A single MultiTouchListener handles every touch on bvm and is given this activity as its
        // context.
        ml = new MultiTouchListener();
        ml.context = this;
        bvm.setOnTouchListener(ml);


        if (savedInstanceState != null) {
            // Restores the bitmap from the file named under the same key by onSaveInstanceState;
            // init runs at once, while w and h are only filled after layout.
            bit = BitmapFactory.decodeFile(savedInstanceState.getString("back_uri"));
            bvm.post(new Runnable() {

                @Override
                public void run() {
                    w = bvm.getWidth();
                    h = bvm.getHeight();
                }
            });
            init();
        } else {
            // The posted runnable runs only after bvm has been laid out, so w and h are real sizes
            // before resizeA uses them. A width or height of 0 would give a scale factor of 0 and
            // a 0-pixel bitmap request. The URI string is turned into a file path on the UI thread
            // before the task starts.
            path = getIntent().getExtras().getString("index");
            bvm.post(new Runnable() {

                @Override
                public void run() {
                    w = bvm.getWidth();
                    h = bvm.getHeight();
                    new FetchFilesTask()
                            .execute(BitmapLoader.getRealPathFromURI(
                                    Uri.parse(path), Edit.this));
                }
            });
        }
    }

    /**
     * Any exception from loading the bitmap or showing the dialog, as for a photo that could not be
     * decoded, leaves the screen without an image or help, and a message says so.
     */
    public void init() {
        try {
            bvm.getbitmap(bit);
            dialogBox();
        } catch (Exception e) {
            Toast.makeText(this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relays seek bar moves to the brush size of bvm. Only progress changes matter here.
     */
    SeekBar.OnSeekBarChangeListener ons = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            // Progress starts at 0, so adding one keeps the brush at least 1. For example,
            // progress 0 gives size 1 and progress 20 gives 21.
            bvm.brushSize(arg1 + 1);
        }
    };

    /**
     * Handles taps on the tool buttons by view id. Ids not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // The move button sets the static MyView.move flag to false and hides the size bar,
            // then shows the draw button in its place. The draw case does the reverse, so only one
            // of the two buttons is visible at a time.
            case R.id.move:
                MyView.move = false;
                size.setVisibility(View.GONE);
                move.setVisibility(View.GONE);
                draw.setVisibility(View.VISIBLE);
                break;
            case R.id.draw:
                MyView.move = true;
                size.setVisibility(View.VISIBLE);
                move.setVisibility(View.VISIBLE);
                draw.setVisibility(View.GONE);
                break;
            case R.id.Undo:
                bvm.onClickUndo();
                break;
            case R.id.Redo:
                bvm.onClickRedo();
                break;
            // The crop runs on the UI thread, and only writing the result to a file is moved into
            // the background.
            case R.id.Ok:
                new SaveTask().execute(bvm.cropimage());
                break;
            case R.id.Reset:
                bvm.Reset();
                break;
        }
    }

    /**
     * Decodes and scales the photo off the UI thread. The progress dialog cannot be cancelled, so
     * the screen stays blocked until init has been called.
     */
    private class FetchFilesTask extends
            AsyncTask<String, Void, Bitmap> {
        Bitmap bitmap;
        ProgressDialog dialog = new ProgressDialog(
                Edit.this);

        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            // A collection is requested and MemoryManagement.free is run before the large decode
            // starts.
            System.gc();
            MemoryManagement.free(Edit.this);
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // The decoded bitmap is scaled to fit inside the view size captured after layout; if
            // decoding fails, resizeA returns null.
            bitmap = resizeA(BitmapLoader.decodeSampledBitmapFromResource(
                    args[0], 1000, 1000), w, h);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap m_bitmap) {
            // onPostExecute runs on the UI thread, so bit is set and bvm is updated there.
            bit = m_bitmap;
            dialog.dismiss();
            init();
        }
    }

    /**
     * Writes the cropped image in the background and then hands over to MainActivity. The dialog
     * blocks input until the hand-over.
     */
    private class SaveTask extends
            AsyncTask<Bitmap, Void, File> {
        ProgressDialog dialog = new ProgressDialog(
                Edit.this);

        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected File doInBackground(Bitmap... arg0) {
            // The image is saved through General.save under the name "2", which returns the
            // written file.
            return new General(Edit.this).save("2", arg0[0]);
        }

        @Override
        protected void onPostExecute(File file) {
            Intent intent = new Intent(Edit.this, MainActivity.class);
            // MainActivity reads the "iname" extra as the path of the photo it loads. This screen
            // frees memory and finishes after starting it.
            intent.putExtra("iname", file.toString());
            dialog.dismiss();
            startActivity(intent);
            MemoryManagement.free(Edit.this);
            finish();
        }
    }

    /**
     * Scales the bitmap by one factor so that it fits inside w by h, keeping its aspect ratio. It
     * also enlarges bitmaps smaller than the box, and returns null when the input is null.
     */
    private Bitmap resizeA(Bitmap bitmap, float w, float h) {
        if (bitmap == null) {
            return null;
        }

        float factorH = h / bitmap.getHeight();
        float factorW = w / bitmap.getWidth();
        // The smaller factor keeps both sides inside the box. For example, a 1000x800 bitmap in a
        // 500x600 view gives factorW 0.5 and factorH 0.75, so 0.5 is used and the result is
        // 500x400.
        float factorToUse = (factorH > factorW) ? factorW : factorH;

        // The int casts truncate, so a side can come out one pixel short of the box. The last
        // argument turns off filtering while scaling.
        return Bitmap.createScaledBitmap(bitmap,
                (int) (bitmap.getWidth() * factorToUse),
                (int) (bitmap.getHeight() * factorToUse), false);
    }

    /**
     * Shows the usage help each time init succeeds, both on a fresh load and after recreation.
     */
    public void dialogBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("For accurate background remove Use ERASER, POINTER tool.\n 1. press ERASER tool remove background which you wish. \n 2. for remove background ERASER tool must be rquired.\n 3. POINTER tool give you perfect background remove through zoom and move.");
        // The Ok button has no action of its own and only closes the dialog.
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cropped bitmap goes to a file and only its path into the state, whose size is
        // limited. Without the file, as while the photo is still loading, the screen restores
        // without the photo.
        Bitmap cut = bvm.cropimage();
        File file = cut == null ? null
                : new General(this).write(new File(getCacheDir(), "back_uri.png"), cut);
        if (file != null) {
            outState.putString("back_uri", file.toString());
        }
    }

    /**
     * Back closes this screen without cropping or saving the current edit.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
