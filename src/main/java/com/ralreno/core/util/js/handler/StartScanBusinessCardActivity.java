package com.ralreno.core.util.js.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * Business-card scan screen opened by a JS page. The recognised card goes to the listener the
 * page set; this build has no card-recognition engine, so leaving the screen answers null
 * (failed) to the page.
 */
public class StartScanBusinessCardActivity extends Activity {
    private static JSHandlerListener jsHandlerListener;

    public static void setJsHandlerListener(JSHandlerListener listener) {
        jsHandlerListener = listener;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, StartScanBusinessCardActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appcenter_simple_page);
        ((TextView) findViewById(R.id.page_title)).setText(R.string.scan_business_card);
        ((TextView) findViewById(R.id.page_message)).setText(R.string.scan_business_card_unavailable);
        findViewById(R.id.page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        JSHandlerListener listener = jsHandlerListener;
        jsHandlerListener = null;
        if (listener != null) {
            listener.dealed(null);
        }
        super.finish();
    }
}
