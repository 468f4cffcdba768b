// Stand-in for Google Play services (not its code): on a phone the map is drawn by that separate program.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        // No button is drawn here.
    }
}
