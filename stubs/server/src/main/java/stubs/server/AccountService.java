/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Accounts: gateway token, login (password, work number, verify code), logout, login state,
 * verify codes, register, passwords, experience accounts, third-party binding, profile and avatar.
 *
 * Login answers (status): "0" success with {account, userid, mobile, nickname, sessionid, token,
 * state ("0", or "9999" without an enterprise), enter_code, enter_name, empid, workno}; "3" no such account;
 * "5" wrong password; "7" the password must be changed first; "10" locked after 5 wrong passwords
 * (until the password is reset); "11" the account has no mobile bound.
 */
final class AccountService {

    private AccountService() {
    }

    static void register(ReplacementServer s) {
        s.on("client_credential", AccountService::clientCredential);
        s.on("query_app_config", r -> Reply.ok("config", r.server.serverConfig()));
        s.on("query_server_config", r -> Reply.ok("config", r.server.serverConfig()));
        s.on("login", AccountService::login);
        s.on("login_by_verifycode", AccountService::loginByVerifyCode);
        s.on("logout", AccountService::logout);
        s.on("query_login_state", AccountService::queryLoginState);
        s.on("query_login_device", AccountService::queryLoginDevice);
        s.on("send_verifycode", r -> sendCode(r, false));
        s.on("send_voicecode", r -> sendCode(r, true));
        s.on("check_verifycode", AccountService::checkVerifyCode);
        s.on("register", AccountService::registerUser);
        s.on("update_password", AccountService::updatePassword);
        s.on("unregister", AccountService::unregister);
        s.on("onekey_login", AccountService::oneKeyLogin);
        s.on("onekey_register", AccountService::oneKeyRegister);
        s.on("register_mobile", AccountService::registerMobile);
        s.on("qrcode_login", AccountService::qrcodeLogin);
        s.on("query_experience_accounts", AccountService::experienceAccounts);
        s.on("query_thirdparty_account", AccountService::queryThirdParty);
        s.on("bind_mobile", AccountService::bindMobile);
        s.on("query_nickname", AccountService::queryNickname);
        s.on("update_userinfo", AccountService::updateUserInfo);
        s.on("upload_head", AccountService::uploadHead);
        s.on("query_head_update", AccountService::queryHeadUpdate);
        s.on("query_head_images", AccountService::queryHeadImages);
        s.on("query_realuser_face", AccountService::queryRealUserFace);
        s.on("query_face_feature", AccountService::queryFaceFeature);
        s.on("upload_face_feature", AccountService::uploadFaceFeature);
    }

    // ---------------------------------------------------------------- token and login

    private static Object clientCredential(Request r) {
        String token = Store.random(40);
        r.store.accessTokens.put(token, System.currentTimeMillis() + Store.TOKEN_TTL_S * 1000L);
        return Reply.ok("access_token", token, "expires_in", Store.TOKEN_TTL_S);
    }

    static Map<String, Object> loginData(Request r, Store.User u, Store.Session s) {
        return Reply.ok(
                "account", u.account, "userid", u.account, "mobile", u.mobile, "nickname", u.nickname,
                "sessionid", s.id, "token", s.token,
                "state", u.enterCode.isEmpty() ? "9999" : "0",
                "enter_code", u.enterCode, "empid", u.empId, "workno", u.workNo,
                "enter_name", r.store.enterprises.containsKey(u.enterCode) ? r.store.enterprises.get(u.enterCode).name : "");
    }

    private static Object login(Request r) {
        String username = r.str("username");
        String loginType = r.str("logintype");
        if (username.isEmpty()) {
            return Reply.missing("username");
        }
        Store.User u = "1".equals(loginType) ? r.store.findByWorkNo(username) : r.store.findUser(username);
        if (u == null) {
            return Reply.fail("3", "The account does not exist");
        }
        if (u.wrongPasswords >= Store.MAX_WRONG_PASSWORDS) {
            return Reply.fail("10", "Too many wrong passwords: reset your password");
        }
        if (!u.password.equals(r.str("password"))) {
            u.wrongPasswords++;
            if (u.wrongPasswords >= Store.MAX_WRONG_PASSWORDS) {
                return Reply.fail("10", "Too many wrong passwords: reset your password");
            }
            return Reply.fail("5", "Wrong password");
        }
        u.wrongPasswords = 0;
        if (u.mustResetPassword) {
            return Reply.fail("7", "Your password must be changed before you log in");
        }
        if (u.mobile.isEmpty()) {
            return Reply.fail("11", "Bind a mobile number to this account first");
        }
        return startSession(r, u);
    }

    private static Map<String, Object> startSession(Request r, Store.User u) {
        Store.Session s = r.store.newSession(u);
        u.lastRes = r.str("res");
        u.lastDevUUID = r.str("devuuid");
        u.lastLoginTime = Store.now();
        // 登录令牌即 IM 登录密码: IM 侧据此开户
        r.imEvent("event", "session_started", "account", u.account, "mobile", u.mobile, "token", s.token);
        return loginData(r, u, s);
    }

    private static Object loginByVerifyCode(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        Object bad = useCode(r, mobile, r.str("verifycode"));
        if (bad != null) {
            return bad;
        }
        Store.User u = r.store.findUser(mobile);
        boolean created = false;
        if (u == null) {
            // 验证码登录的新号码直接开户, 密码随机, 随答复给出
            u = r.store.addUser(mobile, Store.random(8), mobile);
            created = true;
        }
        u.wrongPasswords = 0;
        Map<String, Object> m = startSession(r, u);
        m.put("password", u.password);
        m.put("newuser", created ? "1" : "0");
        return m;
    }

    private static Object logout(Request r) {
        Store.Session s = r.store.sessions.get(r.str("sessionid"));
        if (s == null && r.has("token")) {
            s = r.store.findSessionByToken(r.str("token"));
        }
        if (s != null && s.valid) {
            s.valid = false;
            r.imEvent("event", "session_ended", "account", s.user.account, "token", s.token);
        }
        return Reply.ok();
    }

    /** The session named by sessionid or token: null when neither names a valid one. */
    private static Store.Session sessionOf(Request r) {
        if (r.session != null) {
            return r.session;
        }
        Store.Session s = r.store.findSessionByToken(r.str("token"));
        return s != null && s.valid ? s : null;
    }

    private static Object queryLoginState(Request r) {
        Store.Session s = sessionOf(r);
        if (s == null) {
            return Reply.notLoggedIn();
        }
        Store.User u = s.user;
        return Reply.ok("account", u.account, "res", u.lastRes, "logintime", u.lastLoginTime);
    }

    private static Object queryLoginDevice(Request r) {
        Store.Session s = sessionOf(r);
        if (s == null) {
            return Reply.notLoggedIn();
        }
        Store.User u = s.user;
        return Reply.ok("username", u.account, "res", u.lastRes, "devUUID", u.lastDevUUID, "devGID", "",
                "appId", "com.ralreno.oncon", "optime", u.lastLoginTime);
    }

    // ---------------------------------------------------------------- verify codes

    private static Object sendCode(Request r, boolean voice) {
        String mobile = Store.normMobile(r.str("mobile"));
        if (!mobile.matches("\\d{5,15}")) {
            return Reply.fail("1", "Invalid mobile number");
        }
        Store.Code c = new Store.Code();
        c.code = Store.randomDigits(6);
        c.sentAt = System.currentTimeMillis();
        c.expireAt = c.sentAt + Store.CODE_TTL_MS;
        c.voice = voice;
        r.store.codes.put(mobile, c);
        r.store.sentCodes.add((voice ? "voice:" : "") + mobile + ":" + c.code);
        System.out.println((voice ? "voice" : "SMS") + " code for " + mobile + ": " + c.code);
        return Reply.ok("expire", String.valueOf(Store.CODE_TTL_MS / 1000));
    }

    /** Checks the code; null when right (the code is then marked verified), else the answer. */
    static Object checkCode(Request r, String mobile, String code) {
        Store.Code c = r.store.codes.get(mobile);
        if (c == null || code.isEmpty()) {
            return Reply.fail("1", "Wrong verify code");
        }
        if (System.currentTimeMillis() > c.expireAt) {
            r.store.codes.remove(mobile);
            return Reply.fail("2", "The verify code has expired");
        }
        if (!c.code.equals(code)) {
            return Reply.fail("1", "Wrong verify code");
        }
        c.verifiedAt = System.currentTimeMillis();
        return null;
    }

    /** Checks the code and uses it up; null when right. */
    static Object useCode(Request r, String mobile, String code) {
        Object bad = checkCode(r, mobile, code);
        if (bad == null) {
            r.store.codes.remove(mobile);
        }
        return bad;
    }

    /** True when the number's code was checked right within the last minutes; uses it up. */
    private static boolean useVerified(Request r, String mobile) {
        Store.Code c = r.store.codes.get(mobile);
        if (c != null && c.verifiedAt > 0 && System.currentTimeMillis() - c.verifiedAt < Store.VERIFIED_TTL_MS) {
            r.store.codes.remove(mobile);
            return true;
        }
        return false;
    }

    private static Object checkVerifyCode(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        String purpose = r.str("purpose");
        Store.User u = r.store.findUser(mobile);
        if ("register".equals(purpose) && u != null) {
            return Reply.fail("3", "This mobile number is already registered");
        }
        if (("resetpwd".equals(purpose) || "unregister".equals(purpose) || "scanlogin".equals(purpose)) && u == null) {
            return Reply.fail("3", "No account has this mobile number");
        }
        Object bad = checkCode(r, mobile, r.str("verifycode"));
        return bad != null ? bad : Reply.ok("mobile", mobile, "purpose", purpose);
    }

    private static Object registerUser(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        if (r.store.findUser(mobile) != null) {
            return Reply.fail("3", "This mobile number is already registered");
        }
        if (r.str("password").length() < 6) {
            return Reply.fail("1", "The password must have at least 6 characters");
        }
        boolean verified = r.has("verifycode") ? useCode(r, mobile, r.str("verifycode")) == null : useVerified(r, mobile);
        if (!verified) {
            return Reply.fail("1", "Verify the mobile number first");
        }
        Store.User u = r.store.addUser(mobile, r.str("password"), r.has("nickname") ? r.str("nickname") : mobile);
        return Reply.ok("account", u.account, "userid", u.account, "mobile", u.mobile, "nickname", u.nickname);
    }

    private static Object updatePassword(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        Store.User u = r.store.findUser(mobile);
        if (u == null) {
            return Reply.fail("3", "No account has this mobile number");
        }
        String password = r.str("password");
        if (password.length() < 6) {
            return Reply.fail("1", "The password must have at least 6 characters");
        }
        boolean allowed;
        if (r.has("verifycode")) {
            Object bad = useCode(r, mobile, r.str("verifycode"));
            if (bad != null) {
                return bad;
            }
            allowed = true;
        } else {
            allowed = useVerified(r, mobile) || (r.session != null && r.session.user == u);
        }
        if (!allowed) {
            return Reply.fail("1", "Verify the mobile number first");
        }
        u.password = password;
        u.wrongPasswords = 0;
        u.mustResetPassword = false;
        // the changing session's token: its own IM session is not told (Servers)
        r.imEvent("event", "password_changed", "account", u.account, "token", r.session == null ? "" : r.session.token);
        return Reply.ok();
    }

    private static Object unregister(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        Store.User u = r.store.findUser(mobile);
        if (u == null) {
            return Reply.fail("3", "No account has this mobile number");
        }
        Object bad = useCode(r, mobile, r.str("verifycode"));
        if (bad != null) {
            return bad;
        }
        r.store.users.remove(u.id);
        for (Store.Session s : r.store.sessions.values()) {
            if (s.user == u) {
                s.valid = false;
            }
        }
        r.store.friends.remove(u.id);
        for (java.util.Set<String> f : r.store.friends.values()) {
            f.remove(u.id);
        }
        r.store.thirdParty.values().removeIf(id -> id.equals(u.id));
        return Reply.ok();
    }

    private static Object oneKeyRegister(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        if (r.store.findUser(mobile) != null) {
            return Reply.fail("5", "This mobile number is already registered");
        }
        if (!useVerified(r, mobile)) {
            return Reply.fail("1", "Verify the mobile number first");
        }
        Store.User u = r.store.addUser(mobile, Store.random(8), mobile);
        return Reply.ok("account", u.account, "mobile", u.mobile, "password", u.password);
    }

    /**
     * Carrier one-key login: the carrier stand-in's token carries the device's number
     * ("STANDIN-number-nonce"). A known number logs in with its password (auto_reg_status "0"); an
     * unknown one is to be registered (status "3") with a code that register_mobile accepts.
     */
    private static Object oneKeyLogin(Request r) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("STANDIN-(\\+?\\d{5,20})-\\w+").matcher(r.str("token"));
        if (!"103000".equals(r.str("resultCode")) || !m.matches()) {
            return Reply.ok("validate_status", "1", "alertmsg", "The carrier token is not valid");
        }
        String mobile = Store.normMobile(m.group(1));
        Store.User u = r.store.findUser(mobile);
        if (u != null) {
            return Reply.ok("validate_status", "0", "validate_result", Json.obj("mobilephone", u.mobile, "ver_code", "",
                    "auto_reg_status", "0"), "oncon_logininfo", Json.obj("loginPwd", u.password));
        }
        Store.Code c = new Store.Code();
        c.code = Store.randomDigits(6);
        c.sentAt = System.currentTimeMillis();
        c.expireAt = c.sentAt + Store.CODE_TTL_MS;
        r.store.codes.put(mobile, c);
        return Reply.ok("validate_status", "0", "validate_result", Json.obj("mobilephone", mobile, "ver_code", c.code,
                "auto_reg_status", "3"));
    }

    private static Object registerMobile(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        Object bad = useCode(r, mobile, r.str("ver_code"));
        if (bad != null) {
            return bad;
        }
        Store.User u = r.store.findUser(mobile);
        if (u != null) {
            return Reply.status("5", "This mobile number is already registered", "account", u.account,
                    "mobile", u.mobile);
        }
        u = r.store.addUser(mobile, Store.random(8), mobile);
        return Reply.ok("account", u.account, "mobile", u.mobile, "password", u.password);
    }

    private static Object qrcodeLogin(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        String qr = r.str("qrcodeid");
        if (qr.isEmpty()) {
            return Reply.missing("qrcodeid");
        }
        if (r.store.qrLogins.containsKey(qr)) {
            return Reply.fail("1", "This QR code has been used");
        }
        r.store.qrLogins.put(qr, r.session.user.id);
        return Reply.ok("qrcodeid", qr, "account", r.session.user.account);
    }

    private static Object experienceAccounts(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.User u : r.store.users.values()) {
            if (u.experience) {
                list.add(Json.obj("account", u.account, "password", u.password, "name", u.nickname));
            }
        }
        return Reply.ok("list", list);
    }

    // ---------------------------------------------------------------- third party

    private static Object queryThirdParty(Request r) {
        String opt = r.str("opt");
        String uid = r.str("uid");
        if (uid.isEmpty()) {
            return Reply.missing("uid");
        }
        String userId = r.store.thirdParty.get(opt + ":" + uid);
        Store.User u = userId == null ? null : r.store.users.get(userId);
        List<Object> list = new ArrayList<>();
        if (u == null) {
            r.store.pendingThirdParty.put(r.str("devuuid"), new String[]{opt, uid});
            return Reply.ok("list", list);
        }
        // opt "2" 为手机号身份
        list.add(Json.obj("opt", "2", "account", u.account));
        return Reply.ok("list", list, "pwd", u.password);
    }

    private static Object bindMobile(Request r) {
        String mobile = Store.normMobile(r.str("mobile"));
        // 登录答 11 (无手机号) 的账号凭其账号和密码绑定; 否则绑定本请求方待绑的第三方账号
        Store.User owner = r.store.findUser(r.str("account"));
        boolean own = owner != null && owner.mobile.isEmpty() && owner.password.equals(r.str("password"));
        String[] pending = r.has("uid") ? new String[]{r.str("opt"), r.str("uid")} : r.store.pendingThirdParty.get(r.str("devuuid"));
        if (!own && pending == null) {
            return Reply.fail("1", "No account to bind");
        }
        Object bad = useCode(r, mobile, r.str("verifycode"));
        if (bad != null) {
            return Reply.status("1", ((Map<?, ?>) bad).get("desc").toString());
        }
        Store.User u = r.store.findUser(mobile);
        if (own) {
            if (u != null) {
                return Reply.fail("2", "This mobile number is already bound to another account");
            }
            owner.mobile = mobile;
            return Reply.ok("pwd", owner.password, "account", owner.account);
        }
        if (u != null) {
            for (Map.Entry<String, String> e : r.store.thirdParty.entrySet()) {
                if (e.getValue().equals(u.id) && e.getKey().startsWith(pending[0] + ":")) {
                    return Reply.fail("2", "This mobile number is already bound to another account");
                }
            }
        } else {
            u = r.store.addUser(mobile, Store.random(8), mobile);
        }
        r.store.thirdParty.put(pending[0] + ":" + pending[1], u.id);
        r.store.pendingThirdParty.remove(r.str("devuuid"));
        return Reply.ok("pwd", u.password, "account", u.account);
    }

    // ---------------------------------------------------------------- profile

    private static Object queryNickname(Request r) {
        Store.User u = r.store.findUser(r.str("mobile"));
        if (u == null) {
            return Reply.fail("3", "No such user");
        }
        return Reply.ok("nickname", u.nickname, "mobile", u.mobile);
    }

    /** Area names by district code, as the app's area picker lists them. */
    private static final Map<String, Object> AREAS = Json.obj("110000", "Beijing", "310000", "Shanghai",
            "440000", "Guangdong", "330000", "Zhejiang", "320000", "Jiangsu", "510000", "Sichuan");

    private static Object updateUserInfo(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        if (r.has("sex")) {
            u.sex = r.str("sex");
        }
        if (r.has("district")) {
            u.district = r.str("district");
        }
        if (r.has("nickname")) {
            u.nickname = r.str("nickname");
        }
        return Reply.ok("sex", u.sex, "district", u.district, "district_zh_cn", AREAS.getOrDefault(u.district, u.district),
                "nickname", u.nickname);
    }

    private static Object uploadHead(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        if (r.has("fileid")) {
            // 头像已传到文件服务器: 记下文件 id
            if (!r.store.files.containsKey(r.str("fileid"))) {
                return Reply.fail("3", "No such file");
            }
            u.avatarFileId = r.str("fileid");
            u.avatarTime = System.currentTimeMillis();
            return Reply.ok("fileid", u.avatarFileId, "url", r.server.fileUrl(u.avatarFileId),
                    "timestamp", String.valueOf(u.avatarTime));
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(r.str("photo_content"));
        } catch (IllegalArgumentException e) {
            return Reply.fail("1", "photo_content is no base64");
        }
        if (data.length == 0) {
            return Reply.missing("photo_content");
        }
        u.avatarFileId = r.store.storeFile(u.mobile + ".jpg", data);
        u.avatarTime = System.currentTimeMillis();
        return Reply.ok("fileid", u.avatarFileId, "url", r.server.fileUrl(u.avatarFileId),
                "timestamp", String.valueOf(u.avatarTime));
    }

    private static Object queryHeadUpdate(Request r) {
        Store.User u = r.store.findUser(r.str("mobile"));
        if (u == null) {
            return Reply.fail("3", "No such user");
        }
        long known;
        try {
            known = Long.parseLong(r.str("timestamp"));
        } catch (NumberFormatException e) {
            known = 0;
        }
        boolean changed = !u.avatarFileId.isEmpty() && u.avatarTime > known;
        // flag "0": 有新头像
        return Reply.ok("flag", changed ? "0" : "1", "timestamp", String.valueOf(u.avatarTime));
    }

    private static Object queryHeadImages(Request r) {
        Store.User u = r.store.findUser(r.str("mobile"));
        if (u == null) {
            return Reply.fail("3", "No such user");
        }
        List<Object> list = new ArrayList<>();
        if (!u.avatarFileId.isEmpty()) {
            String url = r.server.fileUrl(u.avatarFileId);
            list.add(Json.obj("sizetype", "1", "photo_content", url));
            list.add(Json.obj("sizetype", "2", "photo_content", url));
        }
        return Reply.ok("timestamp", String.valueOf(u.avatarTime), "imglist", list);
    }

    private static Object queryRealUserFace(Request r) {
        Store.User u = r.user("userid", "mobile", "account");
        if (u == null) {
            return Reply.fail("3", "No such user");
        }
        return Reply.ok("mobile", u.mobile, "realName", u.nickname, "faceStatus", u.faceImage.isEmpty() ? "0" : "1");
    }

    private static Object queryFaceFeature(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        return Reply.ok("image", u.faceImage);
    }

    /** The face video recorded on the face capture screen, on the file server: the user's face feature. */
    private static Object uploadFaceFeature(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        if (!r.store.files.containsKey(r.str("fileid"))) {
            return Reply.fail("3", "No such file");
        }
        u.faceImage = r.server.fileUrl(r.str("fileid"));
        return Reply.ok("image", u.faceImage);
    }
}
