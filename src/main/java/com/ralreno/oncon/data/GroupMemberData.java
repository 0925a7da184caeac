/*
 * Holds one group member's mobile number, display name and per-character pinyin, and exposes them
 * to ListItem-based list code. The display name serves as the index field, and a pinyin index
 * string is stored beside it. The mobile and name getters return an empty string instead of null,
 * so callers can sort and compare without null checks.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

import unnamed.ListItem;

/**
 * 群成员: mobile, display name and the pinyin of each name character.
 */
public class GroupMemberData implements Serializable, ListItem {
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String mobile;
    public String nick;
    public String[] pinyins;
    /**
     * Only written, through setFieldPinyinIndexBy.
     */
    public String pinyinIndex;

    public String getMobile() {
        return mobile == null ? "" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNick() {
        return nick == null ? "" : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String[] getPinyins() {
        return pinyins;
    }

    public void setPinyins(String[] pinyins) {
        this.pinyins = pinyins;
    }

    /**
     * The pinyins joined, lower case; "" when there are none.
     */
    public String getPinyin() {
        // Null entries in the array are skipped, and a null array gives "".
        if (pinyins == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String p : pinyins) {
            if (p != null) {
                sb.append(p);
            }
        }
        // Joins the pieces with no separator, then lowercases: {"Zhang", "San"} becomes
        // "zhangsan".
        return sb.toString().toLowerCase();
    }

    /**
     * The list is indexed by the display name.
     */
    @Override
    public String getFieldIndexBy() {
        return getNick();
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Writes the display name itself, so this setter changes what getNick returns.
        this.nick = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyinIndex = pinyin;
    }
}
