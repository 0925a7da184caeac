/*
 * A single public name field; the item carries no id or action.
 */
package com.ralreno.oncon.data;

/**
 * 标题中间下拉菜单的一项。
 */
public class TitleTopCenterData {
    public String name;
}
