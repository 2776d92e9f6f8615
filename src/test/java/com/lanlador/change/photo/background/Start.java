package com.lanlador.change.photo.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a user does: the launcher asks the gallery for a photo, the
 * file named by -Dphoto is the gallery's answer, and a PNG of the screen the app then shows is
 * written to -Dscreen (target/screen.png when not given). Not a test: run it by name,
 * mvn -q test -Dtest=Start -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PickActivity launcher = Robolectric.buildActivity(PickActivity.class).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // Without -Dphoto, getProperty gives null and new File throws, so the run fails here.
        Uri photo = Uri.fromFile(new File(System.getProperty("photo")));
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Edit edit = Robolectric.buildActivity(Edit.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
        MyView view = edit.findViewById(R.id.imageView1);
        Photos.waitFor(() -> view.cropimage() != null);
        // Waits first for the crop and then for the latest dialog to be showing.
        Photos.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());

        View screen = edit.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        // The dialog has its own window, which drawing the decor view leaves out, so it is drawn
        // on top separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog.getWindow().getDecorView();
        // Dims the screen under the dialog: alpha 0x99 is 153 of 255, or 60% black.
        canvas.drawColor(0x99000000);
        // Centres the dialog; a 300-pixel dialog on a 480-pixel shot starts at 90.
        canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
        top.draw(canvas);

        File out = new File(System.getProperty("screen", "target/screen.png"));
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screen written to " + out.getAbsolutePath());
    }
}
