package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * Where the account is logged in: the other terminal's resource, login time, IP and device type,
 * and why the session here ends (type).
 */
public class QueryLoginStateData implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        login_on_other_terminal, change_pwd_on_other_terminal
    }

    public Type type = Type.login_on_other_terminal;
    public String res;
    public String loginTime;
    public String ip;
    public String dtype;
}
