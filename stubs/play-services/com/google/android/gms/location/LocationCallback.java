// Stand-in for Google Play services (not its code): on a phone this runs inside that separate program.
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {
    /** What this callback is registered with at the LocationManager, while it is. */
    LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
