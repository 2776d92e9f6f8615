/*
 * Shows the cut-out photo from the "iname" extra in iv over a background view bc, which can be a
 * color, a bundled drawable, a picked gallery image or nothing. The loaded photo stays in
 * mainbitmap. eff builds a filtered copy of it into bitmap on a background thread, and effect
 * draws whichever of the two exists onto iv with the seek bar progress as alpha. Saving captures
 * the drawing cache of container into a file, which share then needs. Back returns to Edit with
 * the photo path kept in file1, which is also kept across recreation through the saved state.
 */
package com.lanlador.change.photo.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanlador.change.photo.color.HSVColorPickerDialog;
import com.lanlador.change.photo.floattouch.MultiTouchListener2;
import com.lanlador.change.photo.memory.BitmapLoader;
import com.lanlador.change.photo.memory.Effect;
import com.lanlador.change.photo.memory.MemoryManagement;

import java.io.File;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements HSVColorPickerDialog.OnColorSelectedListener {

    private ImageView iv;
    private RelativeLayout container;
    /**
     * The result of the last effect, always built from mainbitmap. eff writes it on a background
     * thread, and effect prefers it over mainbitmap.
     */
    private Bitmap bitmap;
    private HSVColorPickerDialog cpd;
    private Spinner image_fit;
    private ImageView bc;
    private Effect effects;
    private Spinner effect_fit;
    /**
     * The photo as loaded. Every effect starts from this bitmap, so choosing a new effect replaces
     * the previous one instead of stacking on it.
     */
    private Bitmap mainbitmap;
    /**
     * Set by SaveImageTask. It stays null until the first save, which is why share asks the user
     * to save first.
     */
    private File file;
    private ImageView close;
    private LinearLayout gallerylist;
    /**
     * file1 is the path of the loaded photo. It is written to the saved state and sent back to
     * Edit on back.
     */
    private String file1, file2;
    private int REQUEST_CODE_PICK_IMAGE = 1;
    private LinearLayout ll;
    /**
     * Its progress is used as the alpha of the foreground in effect.
     */
    private SeekBar size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Same ad retry as in Edit: one reload 6000 ms after each failure, unless the activity is
        // destroyed by then.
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

        effects = new Effect();
        container = findViewById(R.id.container);
        bc = findViewById(R.id.collageBgView);

        iv = findViewById(R.id.back_ground);
        ll = findViewById(R.id.LL);
        // MultiTouchListener2 handles the gestures on the foreground view iv only. bc gets no
        // touch listener here.
        iv.setOnTouchListener(new MultiTouchListener2());
        gallerylist = findViewById(R.id.gallery_list);
        close = findViewById(R.id.close);
        size = findViewById(R.id.size);
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Each progress change redraws the foreground with the new alpha. Before a photo
                // has loaded, both bitmaps are null and nothing happens.
                if (mainbitmap != null || bitmap != null)
                    effect();
            }
        });

        image_fit = findViewById(R.id.spinner1);
        effect_fit = findViewById(R.id.effect);
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Constants.i_val);
        adapter_state
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        image_fit.setAdapter(adapter_state);
        image_fit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The spinner position indexes Constants.st directly. For example, position 1
                // ("centerCrop") sets CENTER_CROP on the background view.
                bc.setScaleType(Constants.st[arg2]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        ArrayAdapter<String> adapter_s = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Constants.effect);
        adapter_s
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        effect_fit.setAdapter(adapter_s);
        effect_fit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // The position is handed to eff on a background thread. A spinner also reports its
                // initial selection, and while mainbitmap is still null, eff leaves bitmap
                // unchanged.
                new EffectImage().execute(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The picker opens with red preselected and reports the chosen color back to colorSelected
        // in this activity.
        cpd = new HSVColorPickerDialog(this, Color.RED, this);

        if (savedInstanceState == null) {
            try {
                // The photo is loaded one second later. The path comes from the "iname" extra on a
                // fresh start, and from the state saved under Constants.file1 after recreation.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        file1 = getIntent().getExtras().getString("iname");
                        new FetchFilesTask()
                                .execute(file1);
                    }
                }, 1000);

            } catch (Exception e) {
                finish();
            }
        } else {
            try {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        file1 = savedInstanceState.getString(Constants.file1);
                        new FetchFilesTask().execute(file1);
                    }
                }, 1000);
            } catch (Exception e) {
                finish();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sets the background color of bc. An image set on bc is drawn over this color, so the color
     * only shows where the image leaves gaps or after the image is cleared with the n button.
     */
    @Override
    public void colorSelected(Integer color) {
        bc.setBackgroundColor(color);
        bc.invalidate();
    }

    /**
     * Handles the toolbar buttons by view id. Ids not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                close.setVisibility(View.GONE);
                gallerylist.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                size.setVisibility(View.VISIBLE);
                break;
            // pick opens the background chooser: it shows the gallery list and close button and
            // hides the LL panel and the seek bar. close, gallery and n each restore the normal
            // layout.
            case R.id.pick:
                close.setVisibility(View.VISIBLE);
                gallerylist.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                size.setVisibility(View.GONE);
                break;
            case R.id.color:
                cpd.show();
                break;
            // gallery asks another app for an image, and the result arrives in onActivityResult
            // under REQUEST_CODE_PICK_IMAGE.
            case R.id.gallery:
                close.setVisibility(View.GONE);
                gallerylist.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                size.setVisibility(View.VISIBLE);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            // n removes the background image from bc, so only a color set earlier remains.
            case R.id.n:
                close.setVisibility(View.GONE);
                gallerylist.setVisibility(View.GONE);
                ll.setVisibility(View.VISIBLE);
                size.setVisibility(View.VISIBLE);
                bc.setImageBitmap(null);
                break;
            // The drawing cache is read on the UI thread and passed to the task. It stays enabled
            // until SaveImageTask.onPostExecute has run.
            case R.id.save:
                container.setDrawingCacheEnabled(true);
                new SaveImageTask().execute(container.getDrawingCache());
                break;
            case R.id.share:
                // Sharing works only after a save has set file. Any exception while starting the
                // share shows a message instead.
                try {
                    if (file != null) {
                        share(file);
                    } else {
                        Toast.makeText(MainActivity.this,
                                "To share First save It", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this,
                            "Could not share", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Each background thumbnail carries a drawable name in its tag, which is turned into a
     * resource id at runtime. getIdentifier returns 0 when no drawable of that name exists.
     */
    public void onClickk(View view) {
        int id = getResources().getIdentifier(view.getTag().toString(),
                "drawable", getPackageName());
        bc.setImageResource(id);

    }

    /**
     * Returns a new ARGB_8888 copy of src drawn with the given paint alpha, so src itself is left
     * unchanged. Paint alpha runs from 0 to 255, so 255 gives full opacity and 128 gives about
     * half.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        // The new bitmap is cleared to fully transparent first, so pixels drawn with reduced alpha
        // blend with nothing and stay partly see-through.
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Shows the effect result when one exists and otherwise the loaded photo, each faded by the
     * current seek bar progress.
     */
    public void effect() {
        if (bitmap != null) {
            iv.setImageBitmap(makeTransparent(bitmap, size.getProgress()));
        } else {
            if (mainbitmap != null) {
                iv.setImageBitmap(makeTransparent(mainbitmap, size.getProgress()));
            }
        }

    }

    /**
     * Maps a spinner position to one filter applied to mainbitmap, and stores the result in
     * bitmap. This runs on the EffectImage worker thread. Nothing happens before a photo has
     * loaded, and a position outside 0 to 15 leaves bitmap unchanged.
     */
    public void eff(int position) {
        if (mainbitmap != null) {
            switch (position) {
                case 0:
                    // Position 0 shares mainbitmap itself rather than a copy, so "Original" shows
                    // the loaded photo.
                    bitmap = mainbitmap;
                    break;
                case 1:
                    bitmap = effects.applyDarkFilter(mainbitmap);
                    break;
                case 2:

                    bitmap = effects.applySaturationFilter(mainbitmap, 10);
                    break;
                case 3:
                    bitmap = effects.grayScaleImage(mainbitmap);
                    break;
                case 4:
                    bitmap = effects.applyFleaEffect(mainbitmap);
                    break;
                case 5:
                    bitmap = effects.getReflection(mainbitmap, 5);
                    break;
                case 6:
                    bitmap = effects.applyShadingFilter(mainbitmap, -15000);
                    break;
                case 7:
                    bitmap = effects.applyTintEffect(mainbitmap, 30);
                    break;
                case 8:
                    bitmap = effects.highlightImage(mainbitmap);
                    break;
                case 9:
                    bitmap = effects.doMeanRemoval(mainbitmap);

                    break;
                case 10:
                    bitmap = effects.applySmoothEffect(mainbitmap, 5.0);
                    break;
                case 11:
                    bitmap = effects.doEmboss(mainbitmap);
                    break;
                case 12:
                    bitmap = effects.doEngrave(mainbitmap);
                    break;
                case 13:
                    bitmap = effects.applyHueFilterEffect(mainbitmap, 3);
                    break;
                case 14:
                    bitmap = effects.applySnowFallingEffect(mainbitmap);
                    break;
                case 15:
                    bitmap = effects.boostColor(mainbitmap, 1, 90);
                    break;
            }
        }
    }

    /**
     * Applies the filter in the background, then shows the result on the UI thread. The dialog
     * blocks input until the result is shown.
     */
    private class EffectImage extends AsyncTask<Integer, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(
                MainActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading.....");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Integer... args) {
            // eff writes the activity field bitmap, which onPostExecute then reads through effect.
            eff(args[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // effect runs on the UI thread, where iv may be changed, and applies the current seek
            // bar alpha to the new result.
            effect();
            dialog.dismiss();
        }
    }

    /**
     * The field bitmap stays null if decoding fails, so mainbitmap can end up null: a message
     * says so, and the seek bar and effects then do nothing.
     */
    private class FetchFilesTask extends
            AsyncTask<String, Void, Bitmap> {
        /**
         * This field belongs to the task and hides the activity's bitmap field, so loading a photo
         * does not reset any earlier effect result.
         */
        Bitmap bitmap;
        ProgressDialog dialog = new ProgressDialog(
                MainActivity.this);
        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading....");
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // Any exception while decoding is swallowed, and the task then returns null.
            try {
                bitmap = BitmapLoader.decodeSampledBitmapFromResource(
                        args[0], 1000, 1000);
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap m_bitmap) {
            if (m_bitmap == null) {
                Toast.makeText(MainActivity.this,
                        "Image could not be loaded", Toast.LENGTH_SHORT).show();
            }
            mainbitmap = m_bitmap;
            // On failure iv is cleared as well, because mainbitmap is set to the null result.
            iv.setImageBitmap(mainbitmap);
            dialog.dismiss();
            // Memory is freed after the photo is set, on both success and failure.
            MemoryManagement.free(MainActivity.this);
        }
    }

    /**
     * Only an OK result is handled, and only the pick request started by the gallery button loads
     * a new background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                // The returned content URI is turned into a file path on the UI thread before
                // decoding starts in the background.
                new SecondImage().execute(BitmapLoader.getRealPathFromURI(
                        data.getData(), MainActivity.this));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the picked image into bc, the background layer, not into the foreground iv. The decode
     * runs off the UI thread.
     */
    private class SecondImage extends AsyncTask<String, Void, Bitmap> {
        private ProgressDialog dialog = new ProgressDialog(
                MainActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Loading.....");
            dialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapLoader.decodeSampledBitmapFromResource(
                        args[0], 1000, 1000);
            } catch (Exception e) {

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap m_bitmap) {
            if (m_bitmap == null) {
                Toast.makeText(MainActivity.this,
                        "Image could not be loaded", Toast.LENGTH_SHORT).show();
            }
            // A failed decode clears the background image, because m_bitmap is null in that case.
            bc.setImageBitmap(m_bitmap);
            bc.invalidate();
            dialog.dismiss();
            MemoryManagement.free(MainActivity.this);
        }
    }

    /**
     * file1 is restored here too, so back already has the path before the load posted in onCreate
     * runs a second later.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        file1 = savedInstanceState.getString(Constants.file1);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(Constants.file1, file1);
    }

    /**
     * Looks up the file path of an image URI through the content resolver. It falls back to the
     * URI's own path when the query returns no cursor.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null,
                null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            // Only the first row is read, and the cursor is closed before the path is returned.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String str = cursor.getString(idx);
            cursor.close();
            return str;
        }
    }

    /**
     * Writes the captured drawing cache through General.save2 in the background, then adds the
     * saved file to the gallery and shows its path.
     */
    private class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        private ProgressDialog mProgressDialog = new ProgressDialog(
                MainActivity.this);

        /**
         * The dialog cannot be dismissed by the user, so it is still showing when the task
         * finishes unless something else closed it.
         */
        private SaveImageTask() {
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.setTitle(getString(R.string.save));
            mProgressDialog.setMessage(getString(R.string.saving));
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog.isShowing()) {
                // The cache is turned off only here, after doInBackground has written the bitmap
                // that the cache provided. The gallery entry is added only while the dialog is
                // still showing, but the toast is shown in every case.
                container.setDrawingCacheEnabled(false);
                mProgressDialog.dismiss();
                new General(MainActivity.this).addImageToGallery(file.toString(),
                        MainActivity.this);
            }
            Toast.makeText(MainActivity.this,
                    "Image is save here " + file.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Writes the drawing cache that onClick read on the UI thread and passed to execute.
            file = new General(MainActivity.this).save2(params[0]);
            return true;
        }
    }

    private void share(File picture) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        startActivity(Intent.createChooser(intent, "Share Cover Image"));
    }

    @Override
    public void onBackPressed() {
        // Back reopens Edit with the current photo path as the "index" extra, which Edit parses as
        // a URI string. While file1 is still null, back does nothing.
        if (file1 != null) {
            Intent intent = new Intent(MainActivity.this, Edit.class);
            intent.putExtra("index", file1);
            startActivity(intent);
            MemoryManagement.free(MainActivity.this);
            finish();
        }
    }
}
