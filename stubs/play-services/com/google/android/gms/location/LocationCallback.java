// Stand-in for Google Play services (not its code): on a phone this runs inside that separate program.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
