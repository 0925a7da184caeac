// Stand-in for the Tencent X5 web SDK (com.tencent.tbs:tbssdk): the answer to a page's
// geolocation request; the stand-in WebView passes it on to android.webkit's
// GeolocationPermissions.Callback.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
