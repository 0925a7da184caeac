/*
 * Wraps one SharedPreferences file, named after PreferencesManager's file, behind a process-wide
 * singleton. Strings read back as "" when absent and the six reminder counters read as 0. The add
 * methods raise a counter by one, and clearRemindNum sets it back to 0.
 */
package com.ralreno.onloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the location (onloc) module: data the server pushed (rules, templates) and the
 * unread reminder counters of its entries.
 */
public class PreferencesMan {

    public static final String PREFS = unnamed.PreferencesManager.PREF_NAME;

    public static final String INFO_COLLECT_REMIND = "info_collect_remind_num";
    public static final String CUST_REMIND = "cust_remind_num";
    public static final String TASK_REMIND = "task_remind_num";
    public static final String ACTIVE_REMIND = "active_remind_num";
    public static final String NOTICE_REMIND = "notice_remind_num";
    public static final String ATTENDANCE_REMIND = "attendance_remind_num";

    /**
     * Created on the first getInstance with the application context, so Contexts passed on later
     * calls are ignored and no Activity is kept.
     */
    private static PreferencesMan instance;
    private final SharedPreferences prefs;

    private PreferencesMan(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesMan getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesMan(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public int getRemindNum(String key) {
        return prefs.getInt(key, 0);
    }

    public void clearRemindNum(String key) {
        prefs.edit().putInt(key, 0).apply();
    }

    /**
     * synchronized plus commit finish the read and the write of one increment before the next add
     * starts, so two concurrent adds on one key give +2, not +1. putString, remove and
     * clearRemindNum use apply and do not take this lock.
     */
    private synchronized void add(String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    public void addInfoCollectRemindNum() {
        add(INFO_COLLECT_REMIND);
    }

    public void addCustRemindNum() {
        add(CUST_REMIND);
    }

    public void addTaskRemindNum() {
        add(TASK_REMIND);
    }

    public void addActiveRemindNum() {
        add(ACTIVE_REMIND);
    }

    public void addNoticeRemindNum() {
        add(NOTICE_REMIND);
    }

    public void addAttendanceRemindNum() {
        add(ATTENDANCE_REMIND);
    }
}
