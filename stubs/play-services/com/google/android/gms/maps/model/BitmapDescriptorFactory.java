// Stand-in for Google Play services (not its code): the map model that the app hands to the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // The image is drawn on a phone only.
        return new BitmapDescriptor();
    }
}
