package com.ralreno.oncon.weex.module;

/**
 * Navigation constants of the Weex pages. WEEX is the intent category of pages opened by URL
 * (the Weex SDK keeps its own copy private).
 */
public class YXNavigatorModule {
    public static String WEEX = "com.taobao.android.intent.category.WEEX";
    public static final String ACTION_WEEX = "com.taobao.android.intent.action.WEEX";
}
