/*
 * Exercises the login screen, built fresh before each test, against the test server. It covers the
 * password toggle, sign-in for each kind of account, the refusals and the registration flow. logIn
 * fills the two fields and presses the button. openRegistration and fillRegistration walk the
 * register button, the account-kind dialog, the service list for geeks and the form sheet. Results
 * are read from UserPrefs, the server's user table, toasts, alerts and the next started intent.
 */
package com.meltato.Geeku;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import geekuserver.GeekuServer;

public class LoginActivityTest extends GeekuTestBase {
    /**
     * Rebuilt by openLauncher before each test.
     */
    LoginActivity activity;

    @Before
    public void openLauncher() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void logIn(String mobile, String password) {
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    String userPref(String key) {
        // Returns null, not an empty string, when the key is absent, so assertNull can show that
        // nothing was stored.
        return app().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void showPasswordTogglesThePasswordField() {
        EditText password = activity.findViewById(R.id.password);
        // The field starts masked. The first click removes the mask and the second restores it.
        assertEquals(PasswordTransformationMethod.class, password.getTransformationMethod().getClass());
        activity.findViewById(R.id.show_password).performClick();
        assertEquals(false, password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.show_password).performClick();
        assertEquals(PasswordTransformationMethod.class, password.getTransformationMethod().getClass());
    }

    @Test
    public void verifiedGeekLogsInToTheMap() {
        logIn("09170000002", "geek123");
        // user_id is written only after the server accepts the login, so its presence shows the
        // reply was handled. This account stores type "1" and lands on TechActivity.
        waitFor(() -> userPref("user_id") != null);
        assertEquals("1", userPref("user_type"));
        assertEquals(TechActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void verifiedCustomerLogsInToTheCustomerHome() {
        logIn("09170000004", "cust123");
        waitFor(() -> "4".equals(userPref("user_id")));
        // A customer account lands on MainActivity instead of the map.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongCredentials() {
        logIn("", "geek123");
        // Empty fields are caught on the device with toasts before any request. Only the wrong
        // password reaches the server, and it comes back as an alert.
        assertEquals("Enter Mobile", ShadowToast.getTextOfLatestToast());
        logIn("09170000002", "");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        logIn("09170000002", "wrong");
        answer("You already have an account? Maybe check your mobile and password again. Thank you", BUTTON_POSITIVE);
        // A refused login stores no user and starts no screen.
        assertNull(userPref("user_id"));
        assertNull(nextStarted());
    }

    @Test
    public void accountUnderReviewIsToldSoAndNotStored() {
        logIn("09170000005", "new123");
        // An account the server has not yet verified gets an alert and is not stored.
        answer("Your account is still under review. Just check it again later. Thank you.", BUTTON_POSITIVE);
        assertNull(userPref("user_id"));
        assertNull(nextStarted());
    }

    @Test
    public void newerServerVersionAsksToReinstall() {
        // A server version above the 8 that startServer sets makes login answer with the reinstall
        // alert instead of signing in.
        server.appVersion = 9;
        logIn("09170000002", "geek123");
        answer("Uninstall your app and install again in Play Store. Thank you", BUTTON_POSITIVE);
        assertNull(userPref("user_id"));
        assertNull(nextStarted());
    }

    /** Register (the button's android:onClick), then the account kind, then the bottom sheet. */
    TextView openRegistration(boolean geek, int service) {
        activity.findViewById(R.id.btn_register).performClick();
        AlertDialog kind = ShadowAlertDialog.getLatestAlertDialog();
        // In the account-kind dialog the negative button picks a geek and the positive button
        // picks a customer. idle lets the next dialog appear.
        kind.getButton(geek ? BUTTON_NEGATIVE : BUTTON_POSITIVE).performClick();
        idle();
        if (geek) {
            AlertDialog services = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = services.getListView();
            // For a geek the service list follows. The item at index service is clicked, then
            // confirmed with OK.
            shadowOf(list).performItemClick(service);
            services.getButton(BUTTON_POSITIVE).performClick();
            idle();
        }
        // The sheet's header names the kind picked, and callers compare it with the expected
        // title.
        return ShadowDialog.getLatestDialog().findViewById(R.id.user_type);
    }

    void fillRegistration(String name, String mobile, String city, String password) {
        // The form is taken as the latest dialog, so this must run right after openRegistration.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.reg_name)).setText(name);
        ((EditText) sheet.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) sheet.findViewById(R.id.reg_city)).setText(city);
        ((EditText) sheet.findViewById(R.id.password)).setText(password);
        sheet.findViewById(R.id.submit).performClick();
        idle();
    }

    GeekuServer.User registered(String mobile) {
        // Finds the user by mobile, because the server picks a new account's id. Returns null when
        // no user has that number.
        return server.users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    @Test
    public void customerRegistersAndIsWelcomed() {
        assertEquals("Customer Registration", openRegistration(false, 0).getText().toString());
        fillRegistration("Fe Uy", "09171111111", "Cebu", "secret");
        answer("Welcome to Geeku and good luck to your jobs! Enjoy working with us.", BUTTON_POSITIVE);
        // A new customer is stored as type 0 and unverified, and the app then returns to the login
        // screen.
        assertEquals(0, registered("09171111111").type);
        assertEquals(0, registered("09171111111").verified);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registrationRefusesAnEmptyFieldAndAKnownMobile() {
        openRegistration(false, 0);
        fillRegistration("Fe Uy", "09171111111", "", "secret");
        // An empty city stops the form on the device with an alert, and nothing reaches the
        // server. A mobile the server already knows is refused by the server instead.
        assertEquals("Please complete all necessary fields", alertMessage());
        assertNull(registered("09171111111"));
        openRegistration(false, 0);
        fillRegistration("Carla", "09170000004", "Cebu", "secret");
        answer("Already registered. Try to login now.", BUTTON_POSITIVE);
    }

    @Test
    public void geekRegistersWithTheChosenService() {
        assertEquals("Geek Registration", openRegistration(true, 2).getText().toString());
        fillRegistration("Gil Go", "09172222222", "Cebu", "secret");
        answer("Welcome to Geeku and good luck to your jobs! Enjoy working with us.", BUTTON_POSITIVE);
        // Picking service index 2 is stored as type 3 on the server.
        assertEquals(3, registered("09172222222").type);
    }

    @Test
    public void registrationWithoutTheServerSaysOfflineMode() {
        server.stop();
        // Clearing the field makes startServer build a new server before the next test. Here the
        // request fails and the app shows its offline toast.
        server = null;
        openRegistration(false, 0);
        fillRegistration("Fe Uy", "09171111111", "Cebu", "secret");
        waitFor(() -> "Offline Mode".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookIconOpensThePageInABrowser() {
        activity.findViewById(R.id.facebook).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The icon starts a VIEW intent for its page, for any browser to handle.
        assertEquals("https://facebook.com/examplepage", intent.getDataString());
    }
}
