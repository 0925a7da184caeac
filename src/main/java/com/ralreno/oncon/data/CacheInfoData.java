package com.ralreno.oncon.data;

/** One Weex form draft row of app_form_bg. status: 1 draft (default), other values set by JS. */
public class CacheInfoData {
    public String appid;
    public String fncode;
    public String itemid;
    public String title;
    public String content;
    public String attachment;
    public int status;
}
