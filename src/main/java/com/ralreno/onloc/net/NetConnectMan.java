/*
 * Holds the location module's server addresses as mutable statics and posts JSON bodies to them
 * over HttpURLConnection. postJson writes the body as UTF-8, reads the whole reply as UTF-8 text
 * and returns it. Any failure is logged and comes back as null, so callers treat null as "no
 * reply".
 */
package com.ralreno.onloc.net;

import com.ralreno.core.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 定位服务的服务器地址 (服务器配置 HTTP_ADDRESS、UPLOAD_URL_ONLOC) 与 JSON 上报.
 */
public class NetConnectMan {
    /**
     * Both addresses start empty and must be assigned before use, since postJson returns null at
     * once for an empty url.
     */
    public static String HTTP_ADDRESS = "";
    public static String UPLOAD_URL = "";

    /**
     * POST JSON 到 url, 返回响应体 (失败为 null).
     */
    public static String postJson(String url, String json) {
        if (url == null || url.length() == 0) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes("UTF-8"));
            os.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            // HTTP statuses of 400 and above make getInputStream throw, so server errors also end
            // here and yield null.
            Log.error(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
