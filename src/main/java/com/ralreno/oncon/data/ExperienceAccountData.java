package com.ralreno.oncon.data;

/**
 * 体验账号: 账号、密码、身份名称.
 */
public class ExperienceAccountData {
    public String accountName;
    public String accountPassword;
    public String capacity;
}
