package com.meltato.Geeku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends GeekuTestBase {
    @Test
    public void launcherOpensWithItsForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.mobile);
        assertNotNull(mobile);
        assertEquals("", mobile.getText().toString());
    }
}
