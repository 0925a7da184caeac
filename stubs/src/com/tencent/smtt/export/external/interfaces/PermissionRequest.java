// Stand-in for the Tencent X5 web SDK (com.tencent.tbs:tbssdk): a page's request for camera or
// microphone; the stand-in WebView hands it on to android.webkit.PermissionRequest.
package com.tencent.smtt.export.external.interfaces;

public interface PermissionRequest {
    /** The resources asked for, e.g. "android.webkit.resource.VIDEO_CAPTURE". */
    String[] getResources();

    void grant(String[] resources);

    void deny();
}
