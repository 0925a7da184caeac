/*
 * Serializable holder for one profile item as StaffInfo.parse fills it; the type is kept as a
 * string code.
 */
package com.ralreno.oncon.data.enterprisecontact;

import java.io.Serializable;

/**
 * 员工资料中的一项。filedtype "2" 为详情页、"3" 为链接（mobilehtml + baseId 打开），其他为纯文本。
 */
public class StaffInfoItem implements Serializable {
    public String filedTitle;
    public String filedValue;
    public String filedtype;
    public String mobilehtml;
    public String baseId;
}
