/*
 * Checks the report screen under More: sending a title and message with a picked image, removing
 * the image before sending, refusing a picked file that is not an image, and requiring a title.
 * pick plays the system picker by answering the activity's result with a content URI whose stream
 * the test supplies. ApiServer records each report for the assertions.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.draralio.app.R;
import com.draralio.app.ui.more.MoreFragment;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.ApiServer;

/**
 * NATIVE graphics mode makes Bitmap really compress and decode pixel data, which png and the width
 * check depend on.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ReportTest extends ScreenTest {

    private void openReport() throws Exception {
        openTab(R.id.nav_more);
        click(view(R.id.nav_report));
        ((EditText) view(R.id.title)).setText("Upload stuck");
        ((EditText) view(R.id.message)).setText("The bubble keeps spinning.");
    }

    /** Attach, then the system's picker answers with this content. */
    private void pick(byte[] content) throws Exception {
        click(view(R.id.btn_attach));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // Attach must ask for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver returns the given bytes for this URI, as a real picked file would.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(content));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60 by 40 bitmap at quality 100; its width is checked again after the upload is
        // decoded.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void aReportIsSentWithThePickedImage() throws Exception {
        openReport();
        pick(png());
        assertEquals(View.VISIBLE, view(R.id.image_box).getVisibility());

        click(view(R.id.btn_send));

        ApiServer.Report report = server.reports().get(0);
        assertEquals("Upload stuck", report.title());
        assertEquals("The bubble keeps spinning.", report.message());
        // Sent as JPEG although a PNG was picked, and the decoded width of 60 shows the width was
        // kept.
        assertEquals("image/jpeg", report.imageType());
        assertEquals(60, BitmapFactory.decodeByteArray(report.image(), 0, report.image().length).getWidth());
        assertEquals(context.getString(R.string.report_sent), snackbar());
        // After sending, the screen returns to More.
        assertTrue(shown() instanceof MoreFragment);
    }

    @Test
    public void aRemovedImageIsNotSent() throws Exception {
        openReport();
        pick(png());
        click(view(R.id.btn_remove_image));
        assertEquals(View.GONE, view(R.id.image_box).getVisibility());

        click(view(R.id.btn_send));

        // A null image in the recorded report means none was sent.
        assertNull(server.reports().get(0).image());
    }

    @Test
    public void aPickedFileThatIsNoImageIsRefused() throws Exception {
        openReport();
        pick("not a picture".getBytes());

        // Bytes that do not decode give a failure snackbar and no preview.
        assertEquals(context.getString(R.string.report_image_failed), snackbar());
        assertEquals(View.GONE, view(R.id.image_box).getVisibility());
    }

    @Test
    public void aReportNeedsATitle() throws Exception {
        openReport();
        ((EditText) view(R.id.title)).setText("   ");
        click(view(R.id.btn_send));

        assertEquals(context.getString(R.string.report_title_required), ((TextInputLayout) view(R.id.title_layout)).getError().toString());
        assertTrue(server.reports().isEmpty());
    }
}
