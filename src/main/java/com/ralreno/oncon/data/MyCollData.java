/*
 * Carries one favourited message as flat strings covering text, image, location and voice content,
 * plus receive and save times. Every field starts as "" rather than null.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 我的收藏里的一条消息（mycoll 表）
 */
public class MyCollData implements Serializable {

    /**
     * Fixed so that stored serialized favourites stay readable.
     */
    private static final long serialVersionUID = 1L;

    /** 被收藏消息的 id */
    public String id = "";
    /** 会话 id */
    public String onconid = "";
    public String groupname = "";
    public String from = "";
    public String type = "";
    public String receiveTime = "";
    public String textDetail = "";
    public String imagePath = "";
    public String imageFile = "";
    public String locInfo = "";
    public String locLong = "";
    public String locLat = "";
    public String voicePath = "";
    public String voiceFile = "";
    public String voiceTime = "";
    public String collTime = "";
}
