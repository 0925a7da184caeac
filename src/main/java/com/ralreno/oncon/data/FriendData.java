package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 本地联系人（好友）的手机号和姓名
 */
public class FriendData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mobile = "";
    public String contactName = "";
}
