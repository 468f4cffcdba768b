/*
 * Drives the technician map screen under Robolectric, with location permission granted and fixes
 * pushed through the shadow LocationManager. Each fix makes the screen store the position, post it
 * to the server and show the reply: the balance, the bookings badge and any booking assigned to
 * this technician. The helpers chain the booking life: announcedAndOpened answers the new-booking
 * alert, confirmed builds on it, and cancelledFromTheSheet cancels from the sheet. Tests check the
 * server's booking table, the screen's SharedPreferences files, the map's markers and polylines,
 * and started intents.
 */
package com.meltato.Geeku;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import geekuserver.GeekuServer;

public class TechActivityTest extends GeekuTestBase {
    /**
     * The alert text shown when the server assigns a booking. answer waits for it before pressing
     * OK.
     */
    static final String NEW_BOOKING = "New booking received. Congrats and good luck!";
    /**
     * Kept so a test can drive the lifecycle, as aClosedScreenTakesNoMoreFixes does with pause,
     * stop and destroy.
     */
    ActivityController<TechActivity> controller;
    TechActivity activity;

    void openTech(int id) {
        signedIn(id, 1);
        // Granted before the screen is built, so it skips the request with code 111 that the
        // first-run test checks.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(TechActivity.class).setup();
        activity = controller.get();
        // map is set once the map is ready, so a fix is sent only when there is a map to draw on.
        waitFor(() -> activity.map != null);
    }

    /** A GPS fix, as the phone's LocationManager gives it, past the request's interval. */
    static void fix(double lat, double lng) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Wall time and elapsed time are both stamped from the advanced clock, so the fix reads as
        // current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    Button button(int id) {
        return activity.findViewById(id);
    }

    String balanceAfterFix() {
        Button balance = button(R.id.btn_balance);
        // Cleared first, so the wait below sees the reply to this fix and not text left from an
        // earlier one.
        balance.setText("");
        fix(10.30, 123.88);
        waitFor(() -> balance.getText().length() > 0);
        return balance.getText().toString();
    }

    static String pref(String file, String key) {
        // Missing keys read as "", which is how the tests recognise a cleared preference.
        return app().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    static int notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    GeekuServer.Booking booking(int id) {
        return server.bookings.get(id);
    }

    /** A fix near booking 104 (the nearest open one), its announcement answered with OK and its route drawn. */
    void announcedAndOpened() {
        openTech(2);
        fix(10.30, 123.88);
        answer(NEW_BOOKING, BUTTON_POSITIVE);
        // A filled name on the sheet and one polyline on the map show that the booking details and
        // the route have both arrived.
        waitFor(() -> activity.tname != null && activity.tname.getText().length() > 0 && activity.map.getPolylines().size() == 1);
    }

    void confirmed() {
        announcedAndOpened();
        button(R.id.btn_confirm).performClick();
        answer("You want to confirm this booking?", BUTTON_POSITIVE);
        // The complete button shows once the server has accepted the confirm. The route is still
        // drawn as one polyline.
        waitFor(() -> button(R.id.btn_completed).getVisibility() == View.VISIBLE && activity.map.getPolylines().size() == 1);
    }

    void cancelledFromTheSheet() {
        announcedAndOpened();
        ShadowDialog.getLatestDialog().findViewById(R.id.tech_cancel).performClick();
        answer("You want to cancel this booking?", BUTTON_POSITIVE);
        // Cancelling puts booking 104 back into the server's open state.
        waitFor(() -> "open".equals(booking(104).status));
    }

    void tab(int id) {
        BottomNavigationView bottom = activity.findViewById(R.id.bottommenu);
        bottom.setSelectedItemId(id);
        // idle runs whatever the selection listener posted before the test reads the result.
        idle();
    }

    @Test
    public void eachFixIsStoredAndPostedAndTheReplyShown() {
        openTech(2);
        // Account 2's balance of 250 is shown with the peso sign and two decimals.
        assertEquals("\u20b1250.00", balanceAfterFix());
        // The fix is stored as Double text, so 10.30 reads back as "10.3".
        assertEquals("10.3", pref("LocationPrefs", "lat"));
        assertEquals("123.88", pref("LocationPrefs", "lng"));
        assertEquals(10.30, server.users.get(2).lat, 1e-9);
        BottomNavigationView bottom = activity.findViewById(R.id.bottommenu);
        // The badge counts the open bookings the server reports for this account, 2 here.
        assertEquals(2, bottom.getBadge(R.id.bookings).getNumber());
    }

    @Test
    public void aClosedScreenTakesNoMoreFixes() {
        openTech(2);
        controller.pause().stop().destroy();
        // After destroy the screen no longer takes fixes, so LocationPrefs stays unwritten.
        fix(10.30, 123.88);
        assertEquals("", pref("LocationPrefs", "lat"));
    }

    @Test
    public void balanceOfTenOrLessAsksForAReload() {
        openTech(2);
        server.users.get(2).balance = 10;
        // The cutoff is 10: a balance of 10 shows the reload text, while 11 is still shown as an
        // amount.
        assertEquals("Reload na ki!", balanceAfterFix());
        server.users.get(2).balance = 11;
        assertEquals("\u20b111.00", balanceAfterFix());
    }

    @Test
    public void inactiveAccountIsSentBackToLogin() {
        // The server reports account 6 as inactive. Its first fix clears the stored user, opens
        // login and finishes this screen.
        openTech(6);
        fix(10.30, 123.88);
        waitFor(() -> pref("UserPrefs", "user_id").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationGrantedOnTheFirstRunStartsThePolls() {
        signedIn(2, 1);
        activity = Robolectric.buildActivity(TechActivity.class).setup().get();
        // Without the grant the screen asks with code 111. Granting afterwards and delivering the
        // result by hand must start the location polls, just as a granted start does.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("\u20b1250.00", balanceAfterFix());
    }

    @Test
    public void newBookingIsAnnouncedWithItsRouteAndSheet() {
        openTech(2);
        fix(10.30, 123.88);
        // The alert and the route both come from one fix. The confirm button, the booked status,
        // both markers and one notification are in place before OK is pressed.
        waitFor(() -> NEW_BOOKING.equals(alertMessage()) && activity.map.getPolylines().size() == 1);
        assertEquals(View.VISIBLE, button(R.id.btn_confirm).getVisibility());
        assertEquals("booked", pref("BookingPrefs", "booking_status"));
        // Markers are added in order: the technician first, then the customer.
        assertEquals("Tech", activity.map.getMarkers().get(0).getTitle());
        assertEquals("Customer", activity.map.getMarkers().get(1).getTitle());
        assertEquals(1, notifications());
        answer(NEW_BOOKING, BUTTON_POSITIVE);
        waitFor(() -> activity.tname != null && activity.tname.getText().length() > 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Carla Santos", activity.tname.getText().toString());
        assertEquals("Washing machine leaks", ((TextView) sheet.findViewById(R.id.cs_note)).getText().toString());
        assertEquals("4", ((TextView) sheet.findViewById(R.id.bookings)).getText().toString());
        // The sheet's call and sms buttons start tel: and sms: intents for the customer's mobile.
        sheet.findViewById(R.id.call).performClick();
        assertEquals("tel:09170000004", nextStarted().getDataString());
        sheet.findViewById(R.id.sms).performClick();
        assertEquals("sms:09170000004", nextStarted().getDataString());
    }

    @Test
    public void aBookingIsAnnouncedOnlyOnce() {
        openTech(2);
        fix(10.30, 123.88);
        answer(NEW_BOOKING, BUTTON_POSITIVE);
        // A later fix must not announce the same booking again, so the number of shown dialogs
        // stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        balanceAfterFix();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void routeIsDownloadedStoredAndDrawn() {
        openTech(2);
        fix(10.30, 123.88);
        // distance in DistancePrefs is written when the route reply is stored. Its start is the
        // technician's fix and its end is the customer.
        waitFor(() -> activity.map.getPolylines().size() == 1 && !pref("DistancePrefs", "distance").isEmpty());
        assertEquals("10.3", pref("DistancePrefs", "start_lat"));
        assertEquals("10.29", pref("DistancePrefs", "end_lat"));
        List<LatLng> points = activity.map.getPolylines().get(0).getPoints();
        // The decoded path runs from the fix at 10.30, 123.88 to the customer at 10.29, 123.87,
        // within the encoded format's step of 1e-5 degrees.
        assertEquals(10.30, points.get(0).latitude, 1e-5);
        assertEquals(123.88, points.get(0).longitude, 1e-5);
        assertEquals(10.29, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(123.87, points.get(points.size() - 1).longitude, 1e-5);
    }

    @Test
    public void confirmDrawsTheRouteAndCentresOnTheCustomer() {
        confirmed();
        assertEquals("accepted", booking(104).status);
        assertEquals("accepted", pref("BookingPrefs", "booking_accepted"));
        assertEquals(View.GONE, button(R.id.btn_confirm).getVisibility());
        assertEquals(2, activity.map.getMarkers().size());
        // Confirming keeps both markers and centres the camera on the customer's latitude at zoom
        // 19.
        assertEquals(10.29, activity.map.getCameraTarget().latitude, 1e-9);
        assertEquals(19, activity.map.getCameraZoom(), 0);
    }

    @Test
    public void confirmAfterTheBookingWasCancelledKeepsTheScreen() {
        cancelledFromTheSheet();
        button(R.id.btn_confirm).performClick();
        answer("You want to confirm this booking?", BUTTON_POSITIVE);
        // The server has already reopened the booking, so the confirm is refused. The progress
        // dialog closes, no restart happens, and the booking stays open.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("open", booking(104).status);
    }

    @Test
    public void customerMarkerOpensAMapsLinkAndTechMarkerNothing() {
        confirmed();
        // Drains the intent that confirming started, so the reads below see only what the marker
        // clicks start.
        nextStarted();
        for (Marker marker : activity.map.getMarkers()) {
            assertTrue(activity.map.getOnMarkerClickListener().onMarkerClick(marker));
        }
        // Both clicks return true, but only the customer marker starts a maps link, built from its
        // latitude and longitude. The tech marker starts nothing.
        assertEquals("http://maps.google.com/maps?q=10.29,123.87", nextStarted().getDataString());
        assertNull(nextStarted());
    }

    @Test
    public void completingClearsTheBookingAndTheNextIsAnnounced() {
        confirmed();
        button(R.id.btn_completed).performClick();
        answer("This booking is complete?", BUTTON_POSITIVE);
        waitFor(() -> "done".equals(booking(104).status) && activity.map.getMarkers().isEmpty());
        // Completing clears the booked status and the stored distance, as well as the map's
        // markers.
        waitFor(() -> pref("BookingPrefs", "booking_status").isEmpty() && pref("DistancePrefs", "distance").isEmpty());
        // The completed job takes SERVICE_FEE off account 2's starting balance of 250.
        assertEquals(250 - GeekuServer.SERVICE_FEE, server.users.get(2).balance);
        assertEquals(TechActivity.class.getName(), nextStarted().getComponent().getClassName());
        fix(10.30, 123.88);
        // After the restart a new fix lets the server assign the next open booking, 102, and
        // announce it.
        waitFor(() -> "assigned".equals(booking(102).status) && NEW_BOOKING.equals(alertMessage()));
        assertEquals("booked", pref("BookingPrefs", "booking_status"));
    }

    @Test
    public void cancelFromTheSheetReturnsTheBooking() {
        cancelledFromTheSheet();
        waitFor(() -> pref("BookingPrefs", "booking_status").isEmpty());
        assertEquals(0, booking(104).tech);
        Intent restart = nextStarted();
        assertEquals(TechActivity.class.getName(), restart.getComponent().getClassName());
        // Cancelling restarts TechActivity. Every intent started from here on must carry
        // FLAG_ACTIVITY_CLEAR_TOP, so old screens are not stacked.
        for (; restart != null; restart = nextStarted()) {
            assertTrue("each restart closes the old screen", (restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void logsTabShowsTheSheetWhileABookingIsOnElseTheLogs() {
        openTech(2);
        tab(R.id.logs);
        // With no booking on, the logs tab opens LogsActivity.
        assertEquals(LogsActivity.class.getName(), nextStarted().getComponent().getClassName());
        fix(10.30, 123.88);
        answer(NEW_BOOKING, BUTTON_POSITIVE);
        activity.bookingSheet.dismiss();
        tab(R.id.logs);
        // While a booking is on, the logs tab shows the dismissed sheet again and starts no
        // screen.
        assertTrue(activity.bookingSheet.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void logsTabOfARestartedScreenWithABookingOpensTheLogs() {
        // A booked status left in preferences, with no sheet built on this screen, still lets the
        // logs tab open LogsActivity.
        app().getSharedPreferences("BookingPrefs", Context.MODE_PRIVATE).edit().putString("booking_status", "booked").commit();
        openTech(2);
        tab(R.id.logs);
        assertEquals(LogsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bookingsTabListsTheOpenBookingsThatTheBadgeCounts() {
        openTech(3);
        balanceAfterFix();
        tab(R.id.bookings);
        Intent intent = nextStarted();
        assertEquals(BookingActivity.class.getName(), intent.getComponent().getClassName());
        // The bookings screen is built from the very intent the tab started. Its row count must
        // equal account 3's badge number.
        BookingActivity bookings = Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
        ListView list = bookings.findViewById(R.id.book);
        waitFor(() -> list.getAdapter() != null);
        BottomNavigationView bottom = activity.findViewById(R.id.bottommenu);
        assertEquals(bottom.getBadge(R.id.bookings).getNumber(), list.getAdapter().getCount());
        assertEquals("102\nNote: TV has no picture\n", list.getAdapter().getItem(0));
    }

    @Test
    public void profileTabOpensTheProfile() {
        openTech(2);
        tab(R.id.profile);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        openTech(2);
        tab(R.id.logout);
        // Logging out clears the stored user id and opens the login screen.
        waitFor(() -> pref("UserPrefs", "user_id").isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
