package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 群聊中@的成员：手机号和插入到输入框的文字（"@名字 "）
 */
public class AtData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String membermobile = "";
    public String memberName = "";
}
