/*
 * Serializable contact record for a friend, with helpers that derive a pinyin spelling from the
 * remark and place the contact under an index letter.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.PinyinUtil;

public class LinkManFriend implements Serializable {

    public String id;

    /**
     * mobile
     */
    public String mobile;

    public String onconUUID;

    public String photo;

    /**
     * remark
     */
    public String remark;

    /**
     * mail
     */
    public String email;

    /**
     * enter name
     */
    public String enterName;

    /**
     * department
     */
    public String department;

    /**
     * job
     */
    public String jobs;

    public String pinyin;

    /**
     * Leaves pinyin unchanged when remark is empty.
     */
    public void genPinyin() {
        if (!TextUtils.isEmpty(remark)) {
            pinyin = PinyinUtil.getPinyin(remark);
        }
    }

    /**
     * Returns the upper-cased first character of pinyin, or "#" when pinyin is empty or starts
     * with anything but an ASCII letter. For example, "zhang" gives "Z" and "3a" gives "#".
     */
    public String getSection() {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        String n = pinyin.substring(0, 1);
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(n);
        if (matcher.matches()) {
            return n.toUpperCase();
        } else {
            return "#";
        }
    }
}
