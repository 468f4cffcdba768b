// Stand-in for Google Play services (not its code): on a phone the map is drawn by that separate program.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
