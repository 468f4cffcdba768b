/*
 * Drives the customer-side screens under Robolectric against the server from GeekuTestBase, signed
 * in as account 4 with type 0. Each test builds an activity and lets waitFor run the server's
 * replies through the main looper. It then checks views, started intents, dialogs and the server's
 * stored user record. openTrusted is shared setup: it waits until the trusted check has answered
 * before a test touches the screen.
 */
package com.meltato.Geeku;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CustomerScreensTest extends GeekuTestBase {

    @Test
    public void customerHomeMenuOpensTrustedAccountAndLogs() {
        signedIn(4, 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bottom = home.findViewById(R.id.bottommenu);
        // Selecting an item in code fires the same listener as a tap, so each pick leaves one
        // started intent for nextStarted to read.
        bottom.setSelectedItemId(R.id.logs);
        assertEquals(LogsActivity.class.getName(), nextStarted().getComponent().getClassName());
        bottom.setSelectedItemId(R.id.profile);
        assertEquals(TrustedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bookingLogsListEachBookingWithItsStatus() {
        signedIn(4, 0);
        LogsActivity logs = Robolectric.buildActivity(LogsActivity.class).setup().get();
        ListView list = logs.findViewById(R.id.logs);
        // The list gets its adapter only after the server's reply is parsed, so the rows are read
        // after that.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // The server gives four rows for account 4. Each row is the booking id, a status line and
        // a trailing newline.
        assertEquals("101\nStatus: Completed\n", list.getAdapter().getItem(0));
        assertEquals("102\nStatus: On Progress\n", list.getAdapter().getItem(1));
    }

    TrustedActivity openTrusted() {
        signedIn(4, 0);
        TrustedActivity trusted = Robolectric.buildActivity(TrustedActivity.class).setup().get();
        // Before the reply both panels share one visibility. The wait ends once the check has made
        // them differ, whichever way it went.
        waitFor(() -> trusted.findViewById(R.id.approved).getVisibility() != trusted.findViewById(R.id.field).getVisibility());
        return trusted;
    }

    @Test
    public void trustedCheckShowsTheFormOrTheApprovedPanel() {
        assertEquals(View.VISIBLE, openTrusted().findViewById(R.id.field).getVisibility());
        // The account is marked trusted on the server before a second screen is built, so that
        // screen shows the approved panel instead of the form.
        server.users.get(4).trusted = 1;
        TrustedActivity trusted = openTrusted();
        assertEquals(View.GONE, trusted.findViewById(R.id.field).getVisibility());
        assertEquals(View.VISIBLE, trusted.findViewById(R.id.approved).getVisibility());
    }

    @Test
    public void pickedImageIsUploadedAndTheAccountTrusted() {
        TrustedActivity trusted = openTrusted();
        trusted.findViewById(R.id.upload_image).performClick();
        assertEquals(999, shadowOf(trusted).getLastRequestedPermission().requestCode);
        // The result for code 999 is delivered by hand with a denied grant (-1), yet the screen
        // still goes on to start the image chooser.
        trusted.onRequestPermissionsResult(999, new String[]{"24"}, new int[]{-1});
        Intent chooser = shadowOf(trusted).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An 8 by 8 JPEG is served for the picked content URI, so the screen can decode it into
        // the image view.
        shadowOf(trusted.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(trusted).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(((ImageView) trusted.findViewById(R.id.imageView)).getDrawable());

        trusted.findViewById(R.id.bUpload).performClick();
        // The upload is done once the success alert shows. Pressing OK leads to the home screen,
        // and the server's record then holds trusted 1.
        answer("Congrats ki, you're a trusted user. Thanks kaau.", BUTTON_POSITIVE);
        assertEquals(1, server.users.get(4).trusted);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void uploadBeforeAnImageIsPickedAsksForOne() {
        TrustedActivity trusted = openTrusted();
        // With no image picked, the upload is refused on the device with a toast, and the server's
        // flag stays 0.
        trusted.findViewById(R.id.bUpload).performClick();
        assertEquals("Please choose an image first", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.users.get(4).trusted);
    }
}
