package com.ralreno.oncon.api.core.im.data;

/** IM core constants. LOG_TAG is set to the package name when OnconIMCore starts. */
public class Constants {
    public static String LOG_TAG = "oncon";
}
