// Stand-in for Google Play services (not its code): the map model that the app hands to the map.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
