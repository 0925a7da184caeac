package com.ralreno.oncon.data;

/**
 * 人员信息: 基本信息加头像时间戳; isQRCode 表示来自二维码名片.
 */
public class PersonInfoData extends PersonBaseInfoData {
    public boolean isQRCode;
    /** 头像更新时间戳 (服务器) */
    public String timestamp;
    /** 上次检查头像的时间 */
    public String bigHeadTimestamp;
    public String avatarUrl;
    public String bigAvatarUrl;
}
