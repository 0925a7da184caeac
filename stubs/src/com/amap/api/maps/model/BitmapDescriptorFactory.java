// Stand-in for the AMap SDK's BitmapDescriptorFactory: only fromResource, which the app calls.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
