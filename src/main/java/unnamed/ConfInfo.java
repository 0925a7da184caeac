/*
 * Holds one video conference: fields from the server (fromJson) or from IM signal maps
 * (parseCreate, update), a concurrent member list, talking and focus tracking, and this device's
 * join settings. Signal member lists arrive as Base64 JSON arrays, which decodeMembers turns into
 * ConfMember objects through parseMembers. update merges a new list into the current one, keeps
 * the existing member objects, and reports joins, changes and departures into lists the caller
 * passes. Sorting puts the host first and the talking member next. reset clears only the local
 * settings and talking state.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A video conference: what the server's conference list and info answers say, kept up to date by
 * the IM conference signals (maps of "key=value"; member lists come Base64-encoded JSON arrays under
 * "members"). Also holds this device's media choices for joining.
 */
public class ConfInfo {
    /** 会议号 */
    public String id;
    /** Same as id: the conference room, which is also the group thread id. */
    public String confId;
    /**
     * Within this class the server string fields are only given non-null values: defaults here,
     * optString with a fallback in fromJson, and nullToEmpty in applyFields.
     */
    public String confType = "";
    public String password = "";
    public String title = "";
    public String creatorMobile = "";
    /** "2" forces the plain (not live) conference screen. */
    public String mode = "";
    public String confMode = "";
    public String confModeFrom = "";
    public String mainScreenMobile = "";
    /** "0" mics open for all, "1" closed for all. */
    public String micAllState = "0";
    public String joinMode = "0";
    public String recordingState = "0";
    public String meetingVoiceUrl = "";
    public String liveEnabled = "0";
    /**
     * CopyOnWriteArrayList, so the for-each loops here iterate a snapshot and never throw
     * ConcurrentModificationException while another thread replaces the members.
     */
    public final List<ConfMember> members = new CopyOnWriteArrayList<>();
    public String talkingMobile;
    public String lastTalkingMobile;
    /**
     * Atomic so it can be set from more than one thread; reset puts it back to 0.
     */
    public final AtomicLong lastTalkingSwitchTime = new AtomicLong(0);
    public String focusMobile;
    public String sipConfId;
    public boolean living;

    // 本端入会设置
    public boolean openMic = true;
    public boolean openCamera = true;
    public boolean openSpeaker = true;
    public boolean frontCamera = true;
    public boolean voiceOnly = false;
    public String joinNickname;
    public String videoResolution;

    /** A conference of the server's list or info answer. */
    public static ConfInfo fromJson(JSONObject json) {
        ConfInfo conf = new ConfInfo();
        // id falls back to "confId" and then to "", and confId always mirrors id. Example:
        // {"confId":"88"} gives id "88" and confId "88".
        conf.id = json.optString("id", json.optString("confId", ""));
        conf.confId = conf.id;
        conf.title = json.optString("title", "");
        conf.confType = json.optString("confType", "");
        conf.password = json.optString("password", "");
        conf.creatorMobile = json.optString("creator", "");
        conf.mode = json.optString("mode", "");
        conf.confMode = json.optString("confMode", "");
        conf.mainScreenMobile = json.optString("mainScreen", "");
        // Absent micAllState, joinMode and liveEnabled keys default to "0".
        conf.micAllState = json.optString("micAllState", "0");
        conf.joinMode = json.optString("joinMode", "0");
        conf.meetingVoiceUrl = json.optString("meetingVoiceUrl", "");
        conf.liveEnabled = json.optString("liveEnabled", "0");
        // Here members is an optional plain JSON array, not the Base64 text that signals carry.
        JSONArray array = json.optJSONArray("members");
        if (array != null) {
            conf.members.addAll(parseMembers(array));
        }
        return conf;
    }

    public static List<ConfMember> parseMembers(JSONArray array) {
        List<ConfMember> list = new ArrayList<>();
        // Entries that are not objects are skipped, so the result can be shorter than the array.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                ConfMember m = new ConfMember();
                m.parse(o);
                list.add(m);
            }
        }
        return list;
    }

    /** The "members" value of a signal: Base64 of a JSON array; null when absent or unreadable. */
    public static List<ConfMember> decodeMembers(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Any decode, charset or JSON failure returns null. update then keeps the current
            // members, while parseCreate is left with none.
            return parseMembers(new JSONArray(new String(Base64.decode(value, Base64.DEFAULT), "UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the join settings back to their defaults (mic, camera and speaker on, front camera,
     * video) and clears talking, focus and living; the server fields and members are kept.
     */
    public void reset() {
        openMic = true;
        openCamera = true;
        openSpeaker = true;
        frontCamera = true;
        voiceOnly = false;
        joinNickname = null;
        videoResolution = null;
        talkingMobile = null;
        lastTalkingMobile = null;
        focusMobile = null;
        lastTalkingSwitchTime.set(0);
        living = false;
    }

    public void setSipConfId(String sipConfId) {
        this.sipConfId = sipConfId;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public boolean isLiveEnabled() {
        // Only the exact text "1" counts as enabled.
        return "1".equals(liveEnabled);
    }

    public String getMeetingVoiceUrl() {
        return meetingVoiceUrl;
    }

    public int getMemberCount() {
        return members.size();
    }

    public ConfMember getMember(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < members.size() ? members.get(index) : null;
    }

    /**
     * Linear search by mobile. An empty or null mobile gives null, and the first match wins if a
     * number appears twice.
     */
    public ConfMember findMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        for (ConfMember m : members) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    /**
     * The first member whose role is "1", or null when there is none.
     */
    public ConfMember getHost() {
        for (ConfMember m : members) {
            if (m.isHost()) {
                return m;
            }
        }
        return null;
    }

    public boolean hasMainScreen() {
        return !TextUtils.isEmpty(mainScreenMobile);
    }

    public boolean isMeLiving() {
        // Looks this user up by the session's mobile number; false when this user is not a member.
        ConfMember me = findMember(UserSession.getInstance().getMobile());
        return me != null && me.isLiving();
    }

    public List<ConfMember> getVideoMembers() {
        List<ConfMember> list = new ArrayList<>();
        for (ConfMember m : members) {
            if (m.isCameraOn()) {
                list.add(m);
            }
        }
        return list;
    }

    public void setFocusMember(String mobile) {
        focusMobile = mobile;
    }

    /** Reloads the member list from the server's conference info; keeps it when the query fails. */
    public void reloadMembers(String myMobile) {
        // Waits for the HTTP answer; it asks for members and sends the source "6".
        ApiResult result = new ConfHttpApi(com.ralreno.oncon.application.MyApplication.getInstance())
                .queryConfInfo(id, true, "6");
        // Only a successful answer carrying a ConfInfo replaces the members. living is cleared
        // when this user is not among the fresh members.
        if (result.isSuccess() && result.getData() instanceof ConfInfo) {
            ConfInfo fresh = (ConfInfo) result.getData();
            members.clear();
            members.addAll(fresh.members);
            if (findMember(myMobile) == null) {
                living = false;
            }
        }
    }

    /** A new conference ("opt" 0): its fields and first members, creator first. */
    public void parseCreate(HashMap<String, String> map) {
        // Fields are applied first, so this signal's creator is known before the creator is moved.
        applyFields(map);
        List<ConfMember> list = decodeMembers(map.get("members"));
        members.clear();
        if (list != null) {
            members.addAll(list);
        }
        ConfMember creator = findMember(creatorMobile);
        // Example: members [A, B, C] with creator C become [C, A, B]. A creator already at index
        // 0, or one not found, is not moved.
        if (creator != null && members.indexOf(creator) > 0) {
            members.remove(creator);
            members.add(0, creator);
        }
    }

    private void applyFields(Map<String, String> map) {
        // Only keys present in the map are copied, so a signal changes just the fields it names; a
        // present key with a null value becomes "".
        if (map.containsKey("title")) title = StringUtil2.nullToEmpty(map.get("title"));
        if (map.containsKey("creator")) creatorMobile = StringUtil2.nullToEmpty(map.get("creator"));
        if (map.containsKey("confType")) confType = StringUtil2.nullToEmpty(map.get("confType"));
        if (map.containsKey("password")) password = StringUtil2.nullToEmpty(map.get("password"));
        if (map.containsKey("confMode")) confMode = StringUtil2.nullToEmpty(map.get("confMode"));
        if (map.containsKey("mainScreen")) mainScreenMobile = StringUtil2.nullToEmpty(map.get("mainScreen"));
        if (map.containsKey("micAllState")) micAllState = StringUtil2.nullToEmpty(map.get("micAllState"));
        if (map.containsKey("joinMode")) joinMode = StringUtil2.nullToEmpty(map.get("joinMode"));
        if (map.containsKey("meetingVoiceUrl")) meetingVoiceUrl = StringUtil2.nullToEmpty(map.get("meetingVoiceUrl"));
        if (map.containsKey("liveEnabled")) liveEnabled = StringUtil2.nullToEmpty(map.get("liveEnabled"));
    }

    /**
     * Applies a signal: its fields, then its member list when it has one, filling the lists given
     * (null ones are skipped) with the members that joined, changed name or role, or left. A
     * "host" value makes that member the only host.
     */
    public void update(HashMap<String, String> map, List joined, List changed, List quit) {
        applyFields(map);
        List<ConfMember> list = decodeMembers(map.get("members"));
        if (list != null) {
            // Snapshot of the old order, used after next is built to find who left.
            List<ConfMember> old = new ArrayList<>(members);
            List<ConfMember> next = new ArrayList<>();
            for (ConfMember m : list) {
                // Matched by mobile. A known member keeps its object, takes the new state through
                // ConfMember.update, and goes to changed only when its name or role moved. An
                // unknown member goes to joined. next follows the signal's order.
                ConfMember existing = findMember(m.mobile);
                if (existing == null) {
                    next.add(m);
                    if (joined != null) joined.add(m);
                } else {
                    if (existing.update(m) && changed != null) changed.add(existing);
                    next.add(existing);
                }
            }
            // Old members whose mobile is missing from next are reported as quit. Example: old [A,
            // B] and signal [B, C] give joined [C], quit [A] and members [B, C].
            for (ConfMember m : old) {
                boolean stays = false;
                for (ConfMember n : next) {
                    if (n.mobile.equals(m.mobile)) {
                        stays = true;
                        break;
                    }
                }
                if (!stays && quit != null) quit.add(m);
            }
            members.clear();
            members.addAll(next);
        }
        // host is applied after the list, so it overrides roles the signal's members carried. Each
        // member whose role flips is added to changed once.
        String host = map.get("host");
        if (!TextUtils.isEmpty(host)) {
            for (ConfMember m : members) {
                String role = host.equals(m.mobile) ? "1" : "0";
                if (!role.equals(m.role)) {
                    m.role = role;
                    if (changed != null && !changed.contains(m)) changed.add(m);
                }
            }
        }
    }

    /** switchAudio / stopAudio / startAudio: passed on when they name a member of the conference. */
    public boolean handleAudioCommand(String param) {
        // An empty param counts as valid; otherwise the result is true only when the mobile
        // belongs to a member.
        return TextUtils.isEmpty(param) || findMember(param) != null;
    }

    /**
     * Raises the member's hand; false when the mobile is unknown.
     */
    public boolean handleHandUp(String param) {
        ConfMember m = findMember(param);
        if (m == null) {
            return false;
        }
        m.handUp = "1";
        return true;
    }

    /**
     * Returns the member whose hand was lowered, or null when the mobile is unknown.
     */
    public ConfMember handleHandDown(String param) {
        ConfMember m = findMember(param);
        if (m != null) {
            m.handUp = "0";
        }
        return m;
    }

    /**
     * Granting the mic also lowers the hand.
     */
    public ConfMember handleAgreeOpenMic(String param) {
        ConfMember m = findMember(param);
        if (m != null) {
            m.handUp = "0";
            m.mic = "1";
        }
        return m;
    }

    public boolean handleStartedRecording(String param) {
        // True only when the state actually changes to "1", so a repeated signal reports no
        // change.
        boolean changed = !"1".equals(recordingState);
        recordingState = "1";
        return changed;
    }

    public boolean handleStoppedRecording(String param) {
        boolean changed = !"0".equals(recordingState);
        recordingState = "0";
        return changed;
    }

    /** Sorted order: host, then the talking member, then the others as they were. */
    private List<ConfMember> sorted() {
        // The talking member moves to the front first and the host after it, so the host ends at
        // index 0 and the talking member at 1. Example: [A, B, C] with host C and talking B gives
        // [C, B, A].
        List<ConfMember> list = new ArrayList<>(members);
        ConfMember talking = findMember(talkingMobile);
        if (talking != null) {
            list.remove(talking);
            list.add(0, talking);
        }
        ConfMember host = getHost();
        if (host != null) {
            list.remove(host);
            list.add(0, host);
        }
        return list;
    }

    public boolean needSort(String talkingMobile) {
        // The order is built from the talkingMobile field. ConfMember defines no equals, so the
        // lists are compared by object identity, position by position.
        return !sorted().equals(new ArrayList<>(members));
    }

    public void sortMembers() {
        // Applies the same order that needSort compares against.
        List<ConfMember> list = sorted();
        members.clear();
        members.addAll(list);
    }
}
