/*
 * Plain serializable pair of a person's mobile number and name.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 人员基本信息: 手机号与名字.
 */
public class PersonBaseInfoData implements Serializable {
    public String mobile;
    public String name;
}
