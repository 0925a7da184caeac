/*
 * Clickable span for the login page's agreement links. The span's title picks one of the two
 * static URLs, and a click opens that URL in WebViewActivity under the same title.
 */
package com.ralreno.oncon.widget;

import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

/**
 * 登录页协议链接: 点击在 WebViewActivity 打开服务协议或隐私政策 (地址来自启动配置).
 */
public class AgreementURLSpan extends URLSpan {
    public static String serviceAgreementUrl = "";
    public static String privacyPolicyUrl = "";

    public String title;

    public AgreementURLSpan(String title) {
        super(title);
        this.title = title;
    }

    /**
     * Only a title equal to the privacy_policy string picks privacyPolicyUrl; any other title,
     * null included, gets serviceAgreementUrl.
     */
    public String getTargetUrl(View widget) {
        if (TextUtils.equals(title, widget.getContext().getString(R.string.privacy_policy))) {
            return privacyPolicyUrl;
        }
        return serviceAgreementUrl;
    }

    @Override
    public void onClick(View widget) {
        String url = getTargetUrl(widget);
        // A URL still at its initial "" makes the click do nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        widget.getContext().startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link styling is skipped and this fixed color is used
        // with no underline.
        ds.setColor(0xFF0085D0);
        ds.setUnderlineText(false);
    }
}
