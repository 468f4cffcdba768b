/*
 * Checks the profile screen and the profile update screen against the test server's user table.
 * The profile screen loads the signed-in account when it is built. Tests therefore wait on a field
 * being filled, a toast or a started intent before asserting. The update screen posts its fields
 * and, after its alert is confirmed, opens the profile.
 */
package com.meltato.Geeku;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import geekuserver.GeekuServer;

public class ProfileScreensTest extends GeekuTestBase {

    @Test
    public void profileShowsTheServersProfileAndItsButtonOpensTheUpdate() {
        signedIn(2, 1);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView plate = profile.findViewById(R.id.plate);
        // The plate stays empty until the reply is applied, so the test waits on it before reading
        // the other fields.
        waitFor(() -> plate.getText().length() > 0);
        assertEquals("Ana Reyes", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Mio", ((TextView) profile.findViewById(R.id.model)).getText().toString());
        assertEquals("ABC123", plate.getText().toString());
        assertEquals("09170000002", ((TextView) profile.findViewById(R.id.mobile)).getText().toString());
        profile.findViewById(R.id.rider_update).performClick();
        assertEquals(UpdateRiderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileOfAnAccountTheServerNoLongerKnowsSaysSo() {
        signedIn(2, 1);
        // Account 2 is removed from the server before the screen is built, so the lookup fails.
        // The screen shows the toast and leaves the name empty.
        server.users.remove(2);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> "Stabilizing Network".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) profile.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void profileWithoutModelOrPlateSendsTheUserToTheUpdate() {
        signedIn(3, 3);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        // This relies on account 3 having no model or plate on the server. The redirect happens
        // only after the reply, so nextStarted is polled until it appears.
        waitFor(() -> {
            Intent intent = nextStarted();
            return intent != null && intent.getComponent().getClassName().equals(UpdateRiderActivity.class.getName());
        });
    }

    @Test
    public void updatedProfileIsPostedAndTheProfileOpened() {
        signedIn(3, 3);
        UpdateRiderActivity update = Robolectric.buildActivity(UpdateRiderActivity.class).setup().get();
        ((EditText) update.findViewById(R.id.name)).setText("Ben Cruz");
        ((EditText) update.findViewById(R.id.email)).setText("ben@example.com");
        ((EditText) update.findViewById(R.id.model)).setText(" Raider ");
        ((EditText) update.findViewById(R.id.plate)).setText("GHI789");
        ((EditText) update.findViewById(R.id.mobile)).setText("09170000003");
        update.findViewById(R.id.bUpload).performClick();
        // The post is done once this alert shows. OK then opens the profile, and the new model and
        // plate are read from the server's record.
        answer("Updated na imong account ki og salamat kaau.", BUTTON_POSITIVE);
        GeekuServer.User ben = server.users.get(3);
        assertEquals("Raider", ben.model);
        assertEquals("GHI789", ben.plate);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
