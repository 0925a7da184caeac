package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 部门（department 表的一行）。deptname 为 "zs" 的是"直属成员"条目，count 为其人数。
 * power 为 "M" 表示有管理权限。
 */
public class DepartmentData implements Serializable {
    public String deptid = "";
    public String deptname = "";
    public String deptab = "";
    public String enter_code = "";
    public String parentid = "";
    public String deptseq = "";
    public String count = "0";
    public String coop = "0";
    public String power = "M";

    public static boolean isMPower(String power) {
        return "M".equalsIgnoreCase(power);
    }
}
