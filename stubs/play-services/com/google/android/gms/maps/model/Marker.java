// Stand-in for Google Play services (not its code): the map model that the app hands to the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void hideInfoWindow() {
        // No info window is drawn here.
    }
}
