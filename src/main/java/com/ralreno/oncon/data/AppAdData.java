package com.ralreno.oncon.data;

import java.io.Serializable;

/** 应用中心广告 (app_ad table): picture and the page it opens. */
public class AppAdData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String enter_code;
    public String imageurl;
    public String url;
    public String title;
    public int sort;
}
