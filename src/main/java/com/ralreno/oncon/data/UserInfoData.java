/*
 * Three plain strings with no parsing or validation; callers interpret the codes.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 个人资料：性别 "1" 男 / "2" 女，地区代码与中文名。
 */
public class UserInfoData implements Serializable {
    public String sex;
    public String district;
    public String district_zh_cn;
}
