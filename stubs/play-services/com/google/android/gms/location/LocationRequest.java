// Stand-in for Google Play services (not its code): on a phone this runs inside that separate program.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval = 3600000;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        // LocationManager takes one interval: the GPS provider's fixes come at setInterval's.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // The GPS provider has one accuracy, the highest.
        return this;
    }
}
