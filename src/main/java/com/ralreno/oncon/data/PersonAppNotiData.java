package com.ralreno.oncon.data;

import org.json.JSONObject;

import java.io.Serializable;

/** Unread count an app pushed for its tile badge (app_noti table / LISTENER_APP_NOTI). */
public class PersonAppNotiData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String app_id;
    public int num;
    public String content;
    public String upd_time;

    /**
     * data is the notice body: JSON {"num":3,...}, or a bare count "3". Anything else counts 0.
     */
    public static PersonAppNotiData parse(String appId, String data) {
        PersonAppNotiData d = new PersonAppNotiData();
        d.app_id = appId;
        d.content = data;
        if (data == null) {
            return d;
        }
        String s = data.trim();
        try {
            if (s.startsWith("{")) {
                JSONObject o = new JSONObject(s);
                d.num = o.optInt("num", o.optInt("count", 0));
            } else if (s.length() > 0) {
                d.num = Integer.parseInt(s);
            }
        } catch (Exception e) {
            d.num = 0;
        }
        return d;
    }
}
