/*
 * Serializable record of a person's ids, name, mobile, email, department and last time, with mType
 * defaulting to ChatType.P2P.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

import unnamed.ChatKind;

public class CurrentData implements Serializable {
    public String empid;
    public String enter_code;
    public String mobile;
    public String name;
    public String last_time;
    /**
     * 判断聊天类型
     */
    public ChatKind.ChatType mType = ChatKind.ChatType.P2P;
    public String email;
    public String deptid;
}
