/*
 * Serializable member record whose three fields default to empty strings; the three-argument
 * constructor stores its arguments as given, so nulls passed in stay null.
 */
package com.ralreno.oncon.api;

import java.io.Serializable;

/**
 * 群成员记录：用户 id、名字和所属企业编码（roomtype "15" 的群用企业编码打开单聊）
 */
public class SIXmppGroupMember implements Serializable {

    private static final long serialVersionUID = 1L;

    public String onconid = "";
    public String name = "";
    public String enterCode = "";

    public SIXmppGroupMember() {
    }

    public SIXmppGroupMember(String onconid, String name, String enterCode) {
        this.onconid = onconid;
        this.name = name;
        this.enterCode = enterCode;
    }
}
