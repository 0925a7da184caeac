// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which no registry serves.
package com.cmic.sso.sdk.auth;

public interface BackPressedListener {
    void onBackPressed();
}
