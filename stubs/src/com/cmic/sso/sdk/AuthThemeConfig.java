// Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which no registry serves.
// The theme only records what the app sets; the stand-in shows no authorisation page.
package com.cmic.sso.sdk;

import android.view.View;

import com.cmic.sso.sdk.auth.BackPressedListener;
import com.cmic.sso.sdk.auth.LoginClickListener;

/**
 * The builder fills one config object and build returns that same object, so later setter calls
 * still change it. Only the content view, the login button text and the two listeners are kept;
 * every other setter ignores its arguments.
 */
public class AuthThemeConfig {
    public View authContentView;
    public String logBtnText;
    public BackPressedListener backPressedListener;
    public LoginClickListener loginClickListener;

    public static class Builder {
        private final AuthThemeConfig config = new AuthThemeConfig();

        public Builder setAuthContentView(View view) { config.authContentView = view; return this; }
        public Builder setStatusBar(int color, boolean lightMode) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumFieldOffsetY(int offset) { return this; }
        public Builder setLogBtnOffsetY(int offset) { return this; }
        public Builder setLogBtnText(String text) { config.logBtnText = text; return this; }
        public Builder setLogBtnText(String text, int color, int size) { config.logBtnText = text; return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnImgPath(String path) { return this; }
        public Builder setLogBtnMargin(int left, int right) { return this; }
        public Builder setLogBtn(int width, int height) { return this; }
        public Builder setBackPressedListener(BackPressedListener listener) { config.backPressedListener = listener; return this; }
        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) { return this; }
        public Builder setPrivacyState(boolean checked) { return this; }
        public Builder setPrivacyAlignment(String text, String clause1, String url1, String clause2, String url2) { return this; }
        public Builder setPrivacyText(int size, int color, int clauseColor, boolean gravityCenter) { return this; }
        public Builder setClauseColor(int baseColor, int clauseColor) { return this; }
        public Builder setPrivacyMargin(int left, int right) { return this; }
        public Builder setPrivacyOffsetY(int offset) { return this; }
        public Builder setLogBtnClickListener(LoginClickListener listener) { config.loginClickListener = listener; return this; }

        public AuthThemeConfig build() {
            return config;
        }
    }
}
