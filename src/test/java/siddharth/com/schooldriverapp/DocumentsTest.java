/*
 * Drives the document upload screen. pick registers an in-memory content URI, clicks an image
 * view, checks that the click requested image content, and returns the URI as the picker result.
 * With both images the upload ends in a success toast from the backend. With only the front image
 * the screen refuses, shows exactly one toast and stays open.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import siddharth.com.schooldriverapp.activity.UploadDocumentActivity;

/** Documents: front and back images picked, then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest extends AppHost {

    private void pick(Activity screen, int view, String name) {
        Uri uri = Uri.parse("content://docs.test/" + name);
        final byte[] bytes = ("image bytes of " + name).getBytes();
        // The supplier makes a fresh stream on every open, so the app can read the same image more
        // than once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        screen.findViewById(view).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Robolectric never runs a picker, so the chosen URI is returned to the screen by hand.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void bothImagesPickedAreUploaded() throws Exception {
        loggedInAsDriver1();
        Activity screen = launch(new Intent(app, UploadDocumentActivity.class));
        pick(screen, R.id.iv_front, "front.jpg");
        pick(screen, R.id.iv_back, "back.jpg");
        screen.findViewById(R.id.bt_upload).performClick();
        waitFor(() -> "Documents uploaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadNeedsBothImages() throws Exception {
        loggedInAsDriver1();
        Activity screen = launch(new Intent(app, UploadDocumentActivity.class));
        pick(screen, R.id.iv_front, "front.jpg");
        screen.findViewById(R.id.bt_upload).performClick();
        assertEquals("Select front and back images", ShadowToast.getTextOfLatestToast());
        // Idling first confirms that no second toast follows the refusal and that the screen is
        // not finishing.
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
    }
}
