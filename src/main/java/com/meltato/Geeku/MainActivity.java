/*
 * Shows the customer home screen and turns bottom-menu picks into screen launches. The profile
 * item opens TrustedActivity and the logs item opens LogsActivity.
 */
package com.meltato.Geeku;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The customer's home: its bottom menu opens the trusted-account screen and the booking logs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bottom = findViewById(R.id.bottommenu);
        bottom.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.profile) {
                startActivity(new Intent(this, TrustedActivity.class));
            }
            if (itemId == R.id.logs) {
                startActivity(new Intent(this, LogsActivity.class));
            }
            // Returning true marks any picked item as selected, even an item that starts no
            // screen.
            return true;
        });
    }
}
