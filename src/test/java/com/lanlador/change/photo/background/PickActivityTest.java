/*
 * Checks PickActivity in Robolectric: once set up it must ask the gallery for an image, then hand
 * the chosen photo's URI to Edit or, on cancel, start nothing, and finish in both cases.
 */
package com.lanlador.change.photo.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickActivityTest {

    @Test
    public void galleryAnswerOpensEditWithThatPhoto() {
        // setup runs the whole start-up, which must already have started the pick, so it is the
        // next activity for result.
        PickActivity activity = Robolectric.buildActivity(PickActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Any content URI serves; it reaches Edit unchanged, as its string in the "index" extra.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.toString(), edit.getStringExtra("index"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelJustFinishes() {
        PickActivity activity = Robolectric.buildActivity(PickActivity.class).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared so the check below sees only activities started in answer to the cancel.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
