// Stand-in for the Xiaomi push SDK logger (com.xiaomi.mipush.sdk.Logger); no
// registry serves the SDK. The logger is kept and gets the stand-in's few log lines.
package com.xiaomi.mipush.sdk;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import android.content.Context;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface l) {
        logger = l;
    }

    public static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
