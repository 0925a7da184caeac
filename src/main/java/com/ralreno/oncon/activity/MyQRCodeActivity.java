/*
 * Shows the user's own QR code. onCreate takes the session mobile, looks up the display name for
 * that mobile, and shows the name, plus the optional "desc" extra on a second line, as the page
 * message. It then renders the code image at size 400 into page_content.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import unnamed.BitmapUtil;
import unnamed.ConfigConstants;
import unnamed.ImData;
import unnamed.ParamCipher;
import unnamed.UserSession;

/**
 * My QR code (profile, Weex openMyQRCodeView with extra "desc"): the friend code that the scanner
 * reads (ScanResultHandler), URL_H5 followed by "mobile,name" encrypted with ENCRYPT_KEY.
 */
public class MyQRCodeActivity extends Activity {
    public ImageView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.title_myqrcode);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String mobile = UserSession.getInstance().getMobile();
        // The same name is both displayed and encoded, so the scanned text matches what the user
        // sees.
        String name = ImData.getInstance().getUserManager().getUserName(mobile);
        String desc = getIntent().getStringExtra("desc");
        ((TextView) findViewById(R.id.page_message)).setText(TextUtils.isEmpty(desc) ? name : name + "\n" + desc);
        codeView = new ImageView(this);
        try {
            // If encoding throws WriterException, the exception is only logged and the ImageView
            // is still added, showing no image.
            codeView.setImageBitmap(BitmapUtil.qrCode(ConfigConstants.URL_H5
                    + ParamCipher.encrypt(mobile + "," + name, ConfigConstants.ENCRYPT_KEY), 400));
        } catch (WriterException e) {
            Log.exception(e);
        }
        ((FrameLayout) findViewById(R.id.page_content)).addView(codeView);
    }
}
