package com.ralreno.oncon.data;

import java.util.ArrayList;

/**
 * 员工勋章：勋章图片（按 sort 升序）和勋章页地址。
 */
public class EmpBadgeData {
    public String badgePageUrl;
    public ArrayList<BadgeData> badges = new ArrayList<BadgeData>();
}
