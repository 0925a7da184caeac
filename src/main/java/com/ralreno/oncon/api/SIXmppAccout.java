package com.ralreno.oncon.api;

/**
 * IM account: username/password for the XMPP login. Server host and domains are process-wide,
 * set from the HTTP server config (AppSessionManager.applyServerConfig).
 */
public class SIXmppAccout {

    public static String host = "";
    public static int port = 5222;
    public static String domain = "";
    public static String conferenceDomain = "";

    public String username;
    public String password;
    public String resource = "android";

    public SIXmppAccout() {
    }

    public SIXmppAccout(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
