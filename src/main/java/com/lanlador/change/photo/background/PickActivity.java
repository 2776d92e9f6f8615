/*
 * Starts a gallery pick for any image type when first created. When a picked image comes back, it
 * starts Edit with the image URI as a string under "index". It then finishes in every case, so a
 * cancelled pick also closes it.
 */
package com.lanlador.change.photo.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: asks the gallery for a photo and opens Edit with it. */
public class PickActivity extends Activity {
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a recreation the pick is already open, so only a fresh start asks for one, and no
        // second picker appears.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, Edit.class);
            intent.putExtra("index", data.getData().toString());
            startActivity(intent);
        }
        finish();
    }
}
