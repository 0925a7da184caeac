/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's in-memory data: users, sessions, verify codes, enterprises, friends, groups,
 * lucky packets, apps, settings and files. All access goes through the server's single lock
 * (the handlers synchronize on the store).
 *
 * Seeded data (see seed()):
 * <ul>
 * <li>user 13800000001 / password 123456, nickname "Zhang Wei", work number E1001 in enterprise
 *     ENT001 "Ralreno Test Co" (department D01 "Development"), the enterprise's app admin</li>
 * <li>user 13800000002 / password 123456, nickname "Li Na", work number E1002 in ENT001</li>
 * <li>experience (demo) account 13900000000 / password demo123, nickname "Demo user", no
 *     enterprise (state 9999); listed by query_experience_accounts</li>
 * </ul>
 * The two ENT001 users are friends of each other; the apps of ENT001 are "Attendance" (free,
 * installed for both), "Expenses" (free) and "Reports" (priced, not bought); one group type;
 * a location rule for ENT001 (08:00-18:00 every 30 minutes), sent while a user's monitoring is on.
 */
public class Store {

    public static final long CODE_TTL_MS = 5 * 60 * 1000L;
    public static final long CODE_RESEND_MS = 60 * 1000L;
    public static final long VERIFIED_TTL_MS = 10 * 60 * 1000L;
    public static final long TOKEN_TTL_S = 7200L;
    public static final long PACKET_TTL_MS = 24 * 3600 * 1000L;
    public static final int MAX_WRONG_PASSWORDS = 5;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    // ---------------------------------------------------------------- models

    public static class User {
        public String id;
        public String account;
        public String mobile = "";
        public String password;
        public String nickname = "";
        public String workNo = "";
        public String enterCode = "";
        public String empId = "";
        public String deptId = "";
        public String position = "";
        public String email = "";
        public String sex = "";
        public String district = "";
        public String avatarFileId = "";
        public long avatarTime;
        public boolean experience;
        /** Manages the enterprise's apps (check_app_manage_permission, share_app). */
        public boolean admin;
        public boolean mustResetPassword;
        public int wrongPasswords;
        public boolean locMonitorAuth = true;
        public String locMonitorState = "0";
        public String faceImage = "";
        public String payAccount = "";
        public String bindAccount = "";
        public String lastRes = "";
        public String lastDevUUID = "";
        public String lastLoginTime = "";
        public final Map<String, String> pushTokens = new LinkedHashMap<>();
        public final Map<String, String> chatSettings = new LinkedHashMap<>();
    }

    public static class Session {
        public String id;
        public String token;
        public User user;
        public boolean valid = true;
        public long created = System.currentTimeMillis();
    }

    public static class Code {
        public String code;
        public long sentAt;
        public long expireAt;
        public boolean voice;
        public int sendCount;
        /** When the code was checked right (0 = not yet): register and reset-password rest on it. */
        public long verifiedAt;
    }

    public static class Enterprise {
        public String code;
        public String name;
        public final Map<String, String> departments = new LinkedHashMap<>();
    }

    public static class LinkMan {
        public String id;
        public String mobile;
        public String remark;
        public String onconUuid;
    }

    public static class Group {
        public String id;
        public String name;
        public String roomType = "";
        public String enterCode = "";
        public String typeId = "";
        public String depId = "";
        public int inRight = 0;
        public final Set<String> owners = new LinkedHashSet<>();
        public final Set<String> members = new LinkedHashSet<>();
    }

    public static class GroupType {
        public String id;
        public String enterCode;
        public String name;
        public String enterType;
        public String desc;
    }

    public static class PacketRecord {
        public User user;
        public long money;
        public String time;
    }

    public static class Packet {
        public String id;
        public User sender;
        public String couponType;
        public String packetType;
        public String sendMode;
        public String title = "";
        public String wishing = "";
        /** Total in cents. */
        public long total;
        public int count;
        public String target = "";
        public String platCode = "";
        public String payChannel = "";
        public String orderNo;
        public boolean paid;
        public long created = System.currentTimeMillis();
        public long expireAt;
        public final List<String> receivers = new ArrayList<>();
        /** Shares still to take, in cents. */
        public final List<Long> shares = new ArrayList<>();
        public final List<PacketRecord> records = new ArrayList<>();
    }

    public static class App {
        public String id;
        public String enterCode;
        public String name;
        public String type = "web";
        public String version = "1.0";
        public String logo = "";
        public String author = "";
        public String remarks = "";
        public String installUrl = "";
        public String loadUrl = "";
        public String packageName = "";
        public String categoryCode = "";
        public String price = "0";
        public String size = "";
        public int downloads;
        public String relTime = "";
    }

    public static class Conference {
        public String id;
        public String title;
        public String creator;
        public String password = "";
        public String confType = "1";
        public boolean ended;
        public final Set<String> members = new LinkedHashSet<>();
        /** mobile to reply: "1" accepted, "0" declined. */
        public final Map<String, String> replies = new LinkedHashMap<>();
        public final Map<String, String> replyTimes = new LinkedHashMap<>();
    }

    public static class StoredFile {
        public String id;
        public String name;
        public byte[] data;
    }

    // ---------------------------------------------------------------- data

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, Long> accessTokens = new LinkedHashMap<>();
    public final Map<String, Code> codes = new LinkedHashMap<>();
    /** Every code sent, newest last, as "mobile:code" (SMS) or "voice:mobile:code". */
    public final List<String> sentCodes = new ArrayList<>();
    public final Map<String, Enterprise> enterprises = new LinkedHashMap<>();
    /** user id to friend user ids. */
    public final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** user id to friend requests sent by that user: {mobile, name}. */
    public final Map<String, List<String[]>> friendRequests = new LinkedHashMap<>();
    /** user id to personal linkmen. */
    public final Map<String, List<LinkMan>> linkmen = new LinkedHashMap<>();
    /** "opt:uid" of a third-party account to the bound user id. */
    public final Map<String, String> thirdParty = new LinkedHashMap<>();
    /** Per requester (its devuuid): the last third-party account it asked about that had no binding, as {opt, uid}. */
    public final Map<String, String[]> pendingThirdParty = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, GroupType> groupTypes = new LinkedHashMap<>();
    public final Map<String, Packet> packets = new LinkedHashMap<>();
    public final Map<String, App> apps = new LinkedHashMap<>();
    /** enter code to categories {code, name}. */
    public final Map<String, List<String[]>> appCategories = new LinkedHashMap<>();
    /** enter code to ads {id, imageurl, url}. */
    public final Map<String, List<String[]>> appAds = new LinkedHashMap<>();
    /** user id to app id to install status ("0" bought, "1" installed). */
    public final Map<String, Map<String, String>> personApps = new LinkedHashMap<>();
    /** user id to "dst|dsttype" to {dst, dsttype, nodisturb, starttime, endtime}. */
    public final Map<String, Map<String, String[]>> noDisturb = new LinkedHashMap<>();
    public final Map<String, Conference> conferences = new LinkedHashMap<>();
    /** user id to missed calls {caller, time}. */
    public final Map<String, List<String[]>> missedCalls = new LinkedHashMap<>();
    /** user id to the network type its app last reported (report_terminal_info), for the SIP side. */
    public final Map<String, String> networks = new LinkedHashMap<>();
    /** Urgent notices sent: the request fields. */
    public final List<Map<String, Object>> urgentNotices = new ArrayList<>();
    /** Location reports: the request fields. */
    public final List<Map<String, Object>> locations = new ArrayList<>();
    /** client_stat and report_app_status records: the request fields. */
    public final List<Map<String, Object>> statistics = new ArrayList<>();
    /** group id to message id to users who read it. */
    public final Map<String, Map<String, Set<String>>> groupReads = new LinkedHashMap<>();
    /** Friend-circle posts: {postId, operator mobile, time, content, photo file ids...}. */
    public final List<String[]> posts = new ArrayList<>();
    /** Scan-login QR ids confirmed, to the user id. */
    public final Map<String, String> qrLogins = new LinkedHashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** user id to read/view notices (type-23 records) waiting for get_msg_status. */
    public final Map<String, List<String>> msgStatus = new LinkedHashMap<>();
    /** message id to a stored message {from, to, body, time} (for get_p2p_msg / get_group_msg). */
    public final Map<String, Map<String, Object>> messages = new LinkedHashMap<>();
    /** Start screen settings: bg_url (splash picture), jump_url (splash click), splash_click_disabled. */
    public final Map<String, String> startConfig = new LinkedHashMap<>();
    /** enter code to the location rule its admin set (LocationRule fields). */
    public final Map<String, Map<String, Object>> locRules = new LinkedHashMap<>();
    /** Field-service data of the location side by request type (cust_template, notice_get ...). */
    public final Map<String, Object> onlocData = new LinkedHashMap<>();
    /**
     * Events for the IM side, oldest first: session_started / session_ended (account, token: the
     * token is the IM password), and those it delivers as system messages from 900/901
     * (group_created, group_joined, group_left, group_dissolved, packet_sent, packet_taken,
     * password_changed, urgent_notify). Each has "event" and "time".
     */
    public final List<Map<String, Object>> imEvents = new ArrayList<>();
    /** user id to badges {url, sort}. */
    public final Map<String, List<String[]>> badges = new LinkedHashMap<>();

    private int nextId = 10001;

    public Store() {
        seed();
    }

    // ---------------------------------------------------------------- helpers

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static String random(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        }
        return sb.toString();
    }

    public static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Mobile numbers arrive as 138..., 0086138..., +86138... or 86138...: all are the same. */
    public static String normMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        String m = mobile.trim();
        if (m.startsWith("+86")) {
            m = m.substring(3);
        } else if (m.startsWith("0086")) {
            m = m.substring(4);
        } else if (m.startsWith("86") && m.length() == 13) {
            m = m.substring(2);
        }
        return m;
    }

    public User addUser(String mobile, String password, String nickname) {
        User u = new User();
        u.id = newId();
        u.mobile = normMobile(mobile);
        u.account = u.mobile.isEmpty() ? u.id : u.mobile;
        u.password = password;
        u.nickname = nickname == null ? "" : nickname;
        users.put(u.id, u);
        return u;
    }

    /** Finds a user by account, mobile (any prefix form), work number or user id. */
    public User findUser(String key) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        String k = key.trim();
        String m = normMobile(k);
        for (User u : users.values()) {
            if (k.equals(u.account) || k.equals(u.id) || (!u.mobile.isEmpty() && m.equals(u.mobile))) {
                return u;
            }
        }
        for (User u : users.values()) {
            if (!u.workNo.isEmpty() && k.equalsIgnoreCase(u.workNo)) {
                return u;
            }
        }
        return null;
    }

    public User findByWorkNo(String workNo) {
        for (User u : users.values()) {
            if (!u.workNo.isEmpty() && u.workNo.equalsIgnoreCase(workNo == null ? "" : workNo.trim())) {
                return u;
            }
        }
        return null;
    }

    public Session newSession(User u) {
        Session s = new Session();
        s.id = random(32);
        s.token = random(32);
        s.user = u;
        sessions.put(s.id, s);
        return s;
    }

    public Session findSessionByToken(String token) {
        for (Session s : sessions.values()) {
            if (s.token.equals(token)) {
                return s;
            }
        }
        return null;
    }

    public Set<String> friendsOf(User u) {
        return friends.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    public void makeFriends(User a, User b) {
        friendsOf(a).add(b.id);
        friendsOf(b).add(a.id);
    }

    public Map<String, String> personAppsOf(User u) {
        return personApps.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    public App addApp(String enterCode, String name, String category, String price) {
        App a = new App();
        a.id = newId();
        a.enterCode = enterCode;
        a.name = name;
        a.categoryCode = category;
        a.price = price;
        a.packageName = "com.ralreno.app" + a.id;
        a.loadUrl = "http://127.0.0.1/apps/" + a.id + "/index.html";
        a.relTime = now();
        a.author = "Ralreno";
        a.size = "1258291"; // bytes: the app formats it (SizeFormatter)
        apps.put(a.id, a);
        return a;
    }

    public String storeFile(String name, byte[] data) {
        String ext = "";
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            ext = name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "");
        }
        StoredFile f = new StoredFile();
        f.id = "group1/M00/00/00/" + random(22) + (ext.isEmpty() ? "" : "." + ext);
        f.name = name;
        f.data = data;
        files.put(f.id, f);
        return f.id;
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        Enterprise e = new Enterprise();
        e.code = "ENT001";
        e.name = "Ralreno Test Co";
        e.departments.put("D01", "Development");
        e.departments.put("D02", "Sales");
        enterprises.put(e.code, e);

        User zhang = addUser("13800000001", "123456", "Zhang Wei");
        zhang.workNo = "E1001";
        zhang.enterCode = "ENT001";
        zhang.empId = "1001";
        zhang.deptId = "D01";
        zhang.position = "Engineer";
        zhang.email = "zhang.wei@example.com";
        zhang.sex = "1";
        zhang.admin = true;

        User li = addUser("13800000002", "123456", "Li Na");
        li.workNo = "E1002";
        li.enterCode = "ENT001";
        li.empId = "1002";
        li.deptId = "D02";
        li.position = "Sales manager";
        li.email = "li.na@example.com";
        li.sex = "2";

        User demo = addUser("13900000000", "demo123", "Demo user");
        demo.experience = true;

        makeFriends(zhang, li);

        List<String[]> cats = new ArrayList<>();
        cats.add(new String[]{"C01", "Office"});
        cats.add(new String[]{"C02", "Finance"});
        appCategories.put("ENT001", cats);
        App attendance = addApp("ENT001", "Attendance", "C01", "0");
        addApp("ENT001", "Expenses", "C02", "0");
        addApp("ENT001", "Reports", "C01", "9.90");
        personAppsOf(zhang).put(attendance.id, "1");
        personAppsOf(li).put(attendance.id, "1");

        locRules.put("ENT001", Json.obj("ruleStartTime", "2026-01-01", "ruleEndTime", "2030-12-31",
                "dayStartTime", "08:00", "dayEndTime", "18:00", "interval", "30",
                "weekPurchase", new ArrayList<Object>(), "exceptionRule", new ArrayList<Object>()));

        GroupType t = new GroupType();
        t.id = "GT01";
        t.enterCode = "ENT001";
        t.name = "Project group";
        t.enterType = "1";
        t.desc = "A group for one project's members";
        groupTypes.put(t.id, t);
    }
}
