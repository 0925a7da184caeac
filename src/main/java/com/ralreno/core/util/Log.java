/*
 * Static logging facade in which every public method passes a level, a tag, a message and an
 * optional Throwable to write(). write() checks the global enabled switch, falls back to TAG for a
 * null tag, and prints through android.util.Log.println. A Throwable passed as the message is
 * logged as its own message followed by its stack trace. The many aliases differ only in their
 * level and default tag.
 */
package com.ralreno.core.util;

/**
 * 日志工具, 写到 android.util.Log. 单参数的方法用默认 TAG;
 * 参数是 Throwable 时打印堆栈.
 * e/error 等为错误级, warn 为警告级, d/debug 为调试级, info 为信息级, verbose 为详细级.
 */
public class Log {

    /**
     * Used by every method that takes no tag, and also for an explicit null tag.
     */
    public static final String TAG = "oncon";

    /** 是否输出日志 */
    public static boolean enabled = true;

    /**
     * The platform priority values, passed straight to println. There is no filtering by level
     * here.
     */
    private static final int VERBOSE = android.util.Log.VERBOSE;
    private static final int DEBUG = android.util.Log.DEBUG;
    private static final int INFO = android.util.Log.INFO;
    private static final int WARN = android.util.Log.WARN;
    private static final int ERROR = android.util.Log.ERROR;

    private static void write(int level, String tag, Object msg, Throwable t) {
        // Checked on every call, so changing enabled affects all later calls from any caller.
        if (!enabled) {
            return;
        }
        if (tag == null) {
            tag = TAG;
        }
        // For example, Log.e(new IOException("x")) logs "x" followed by the stack trace. If a
        // Throwable is given both as msg and as t, msg is printed with its toString.
        if (t == null && msg instanceof Throwable) {
            t = (Throwable) msg;
            msg = t.getMessage();
        }
        // A null message prints as "null", so exception(t) logs "null", a newline and then the
        // stack trace.
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + "\n" + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(level, tag, text);
    }

    public static void d(Object msg) {
        write(DEBUG, TAG, msg, null);
    }

    public static void d(String tag, Object msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void debug(Object msg) {
        write(DEBUG, TAG, msg, null);
    }

    public static void debug(String tag, Object msg) {
        write(DEBUG, tag, msg, null);
    }

    public static void e(Object msg) {
        write(ERROR, TAG, msg, null);
    }

    public static void e(String tag, Object msg) {
        write(ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(ERROR, tag, msg, t);
    }

    public static void error(Object msg) {
        write(ERROR, TAG, msg, null);
    }

    public static void error(String tag, Object msg) {
        write(ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        write(ERROR, tag, msg, t);
    }

    /**
     * Same as error(tag, msg).
     */
    public static void errorMessage(String tag, Object msg) {
        write(ERROR, tag, msg, null);
    }

    /**
     * exception, logException, printException and printThrowable all log at error level under TAG
     * with only the stack trace.
     */
    public static void exception(Throwable t) {
        write(ERROR, TAG, null, t);
    }

    public static void info(Object msg) {
        write(INFO, TAG, msg, null);
    }

    public static void info(String tag, Object msg) {
        write(INFO, tag, msg, null);
    }

    public static void logException(Throwable t) {
        write(ERROR, TAG, null, t);
    }

    public static void printException(Throwable t) {
        write(ERROR, TAG, null, t);
    }

    public static void printThrowable(Throwable t) {
        write(ERROR, TAG, null, t);
    }

    public static void verbose(Object msg) {
        write(VERBOSE, TAG, msg, null);
    }

    public static void warn(Object msg) {
        write(WARN, TAG, msg, null);
    }

    public static void warn(String tag, Object msg) {
        write(WARN, tag, msg, null);
    }
}
