/*
 * Holds one enterprise directory member as plain string fields. Each field starts as an empty
 * string, so none is null after construction. visible starts as "0", which isVisible treats as a
 * public number.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 企业通讯录成员（member 表的一行）
 */
public class MemberData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name = "";
    public String sex = "";
    public String position = "";
    public String mobile = "";
    public String office = "";
    public String home = "";
    public String email = "";
    public String fax = "";
    public String empid = "";
    public String enter_code = "";
    public String enter_name = "";
    public String deptid = "";
    public String deptname = "";
    public String enterid = "";
    // "0" 表示号码公开
    public String visible = "0";

    public String getHome() {
        return home;
    }

    /**
     * A member whose visible flag is "0" shows its number to everyone.
     */
    public boolean isVisible() {
        // Comparing from the constant side makes a null visible return false instead of throwing.
        return "0".equals(visible);
    }
}
