// Stand-in for the AMap SDK's BitmapDescriptor: remembers the drawable resource of a marker icon.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
