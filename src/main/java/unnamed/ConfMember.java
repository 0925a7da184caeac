/*
 * One conference participant, keyed by mobile, with state flags held as "1"/"0" strings that the
 * is-methods test. parse fills it from a JSON member object and uses defaults for missing keys.
 * update copies a newer object's state onto this one, so the same instance lasts across signals,
 * and reports whether the name or role changed.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A conference member as the server and the IM signals describe it:
 * {"mobile","nickname","role" ("1" host),"mic","camera","live","handUp" ("1" on),"joinTime"}.
 */
public class ConfMember {
    /**
     * The defaults and parse's optString fallbacks keep these fields non-null, so ConfInfo can
     * call mobile.equals without a null check.
     */
    public String mobile = "";
    public String nickname = "";
    public String role = "0";
    public String mic = "0";
    public String camera = "0";
    public String live = "0";
    public String handUp = "0";
    public String joinTime = "";
    public String talkingTime = "";

    /**
     * Every key is optional; only talkingTime is never set here.
     */
    public void parse(JSONObject json) {
        mobile = json.optString("mobile", "");
        nickname = json.optString("nickname", "");
        role = json.optString("role", "0");
        mic = json.optString("mic", "0");
        camera = json.optString("camera", "0");
        live = json.optString("live", "0");
        handUp = json.optString("handUp", "0");
        joinTime = json.optString("joinTime", "");
    }

    /** Takes over the other member's state; true when the nickname or role changed. */
    public boolean update(ConfMember other) {
        // Example: nickname "A" against "B" gives true, while a change of mic alone gives false
        // but the mic is still copied.
        boolean changed = !StringUtil2.nullToEmpty(nickname).equals(other.nickname)
                || !StringUtil2.nullToEmpty(role).equals(other.role);
        nickname = other.nickname;
        role = other.role;
        mic = other.mic;
        camera = other.camera;
        live = other.live;
        handUp = other.handUp;
        // An empty incoming joinTime keeps the earlier one.
        if (!android.text.TextUtils.isEmpty(other.joinTime)) {
            joinTime = other.joinTime;
        }
        return changed;
    }

    /**
     * Every is-method is true only for the exact text "1".
     */
    public boolean isHost() {
        return "1".equals(role);
    }

    public boolean isMicOn() {
        return "1".equals(mic);
    }

    public boolean isCameraOn() {
        return "1".equals(camera);
    }

    public boolean isLiving() {
        return "1".equals(live);
    }

    public boolean isHandUp() {
        return "1".equals(handUp);
    }
}
