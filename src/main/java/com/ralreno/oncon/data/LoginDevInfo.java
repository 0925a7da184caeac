package com.ralreno.oncon.data;

/** The device the account last logged in on. */
public class LoginDevInfo {
    public String username;
    public String res;
    public String devUUID;
    public String devGID;
    public String appId;
    public String optime;
}
