package com.ralreno.onloc;

import com.ralreno.onloc.receiver.OnLocService;

/** Location-service helpers. */
public class OnLocUtils {

    /** True while the YX location service is running (it sets mDemoService when started). */
    public static boolean isLocStarted() {
        return OnLocService.mDemoService != null;
    }
}
