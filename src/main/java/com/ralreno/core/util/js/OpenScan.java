package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.barcode.core.CaptureActivity;

import unnamed.ConfigConstants;

/**
 * Opens the scanner for a JS page (Weex YXDevice.openScan, web JS bridge) and hands the scanned
 * code back to the page's listener as JSON {"status":"1","type":"1" 2-D | "2" barcode,
 * "result":text,"mode":scan mode}. One scan at a time: the last listener given wins, and clear()
 * drops it once the result has been delivered.
 */
public class OpenScan {
    public interface OpenScanListener {
        void openScan(String result);
    }

    private static OpenScan instance;

    public Context context;
    public OpenScanListener listener;

    private OpenScan(Context context) {
        this.context = context;
    }

    public static synchronized OpenScan getInstance(Context context, OpenScanListener listener) {
        if (instance == null) {
            instance = new OpenScan(context);
        }
        if (context != null) {
            instance.context = context;
        }
        if (listener != null) {
            instance.listener = listener;
        }
        return instance;
    }

    public static synchronized void clear() {
        if (instance != null) {
            instance.listener = null;
        }
        instance = null;
    }

    /**
     * Starts the capture screen in return mode. With routeResult the scanned code is also routed
     * as a normal scan (web page, friend, login); without it, it only goes back to the page.
     */
    public void openScanWeex(boolean routeResult) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("isOpenScan", routeResult);
        intent.putExtra("isReturn", true);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void returnOpenScan(String type, String text) {
        returnOpenScan(type, text, ConfigConstants.ScanMode.Scan);
    }

    public void returnOpenScan(String type, String text, ConfigConstants.ScanMode mode) {
        JSONObject res = new JSONObject();
        res.put("status", "1");
        res.put("type", type);
        res.put("result", text == null ? "" : text);
        res.put("mode", mode == null ? "" : mode.name());
        OpenScanListener l = listener;
        if (l != null) {
            l.openScan(res.toJSONString());
        } else {
            Log.d("OpenScan", "no listener for scan result");
        }
    }
}
