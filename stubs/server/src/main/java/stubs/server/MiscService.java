/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conference HTTP calls, urgent notify, push-token reports, location monitoring and reports,
 * statistics, start config, SMS invite template, translation, and the SIP side's XML requests
 * (m1_network_get, m2d_get_offline_info).
 */
final class MiscService {

    private MiscService() {
    }

    static void register(ReplacementServer s) {
        s.on("conf_query_handled", MiscService::confHandled);
        s.on("conf_query_info", MiscService::confInfo);
        s.on("conf_reply_invite", MiscService::confReply);
        s.on("conf_list", MiscService::confList);
        s.on("urgent_notify", MiscService::urgentNotify);
        s.on("report_terminal_info", MiscService::terminalInfo);
        s.on("query_locmonitor_auth", MiscService::locAuth);
        s.on("query_locmonitor_state", MiscService::locState);
        s.on("update_locmonitor_state", MiscService::locUpdate);
        s.on("report_location", MiscService::reportLocation);
        s.on("report_app_status", MiscService::record);
        s.on("client_stat", MiscService::record);
        s.on("query_start_config", MiscService::startConfig);
        s.on("query_sms_template", MiscService::smsTemplate);
        s.on("translate_text", MiscService::translateText);
        s.on("translate_audio", r -> Reply.fail("1", "No translation engine is available here"));
        s.on("loc_rule", MiscService::locRule);
        s.on("mobile_log_post", MiscService::onlocRecord);
        s.on("mobile_status", MiscService::onlocRecord);
        for (String type : new String[]{"cust_template", "info_coll_template", "customer_info_validate", "notice_get",
                "attendance_rule", "product_group", "product_template"}) {
            s.on(type, MiscService::onlocData);
        }
        s.on("m1_network_get", MiscService::networkGet);
        s.on("m2d_get_offline_info", MiscService::offlineInfo);
    }

    /** The stand-in translation engine: a few phrases; other texts are refused as untranslatable. */
    private static final Map<String, Object> PHRASES = Json.obj("你好", "Hello", "谢谢", "Thank you",
            "Hello", "你好", "Thank you", "谢谢");

    private static Map<String, Object> translateText(Request r) {
        Object text = PHRASES.get(r.str("text").trim());
        return text == null ? Reply.fail("1", "No translation for this text") : Reply.ok("translatedData", text);
    }

    // ---------------------------------------------------------------- conference

    /** Adds a conference, as the conference system would when an invite goes out (for tests and IM). */
    static Store.Conference addConference(Store store, String title, Store.User creator, List<Store.User> members) {
        Store.Conference c = new Store.Conference();
        c.id = store.newId();
        c.title = title;
        c.creator = creator.mobile;
        c.members.add(creator.mobile);
        for (Store.User m : members) {
            c.members.add(m.mobile);
        }
        store.conferences.put(c.id, c);
        return c;
    }

    private static Map<String, Object> confJson(Request r, Store.Conference c, boolean withMembers) {
        Map<String, Object> m = Json.obj("id", c.id, "confId", c.id, "title", c.title, "confType", c.confType,
                "password", c.password, "creator", c.creator, "mode", "0", "confMode", "0", "mainScreen", c.creator,
                "micAllState", "0", "joinMode", "0", "meetingVoiceUrl", "", "liveEnabled", "0",
                "state", c.ended ? "0" : "1");
        if (withMembers) {
            List<Object> list = new ArrayList<>();
            for (String mobile : c.members) {
                Store.User u = r.store.findUser(mobile);
                String reply = c.replies.get(mobile);
                list.add(Json.obj("mobile", mobile, "nickname", u == null ? mobile : u.nickname,
                        "role", mobile.equals(c.creator) ? "1" : "0", "mic", "1".equals(reply) ? "1" : "0",
                        "camera", "0", "live", "0", "handUp", "0", "joinTime", "1".equals(reply) ? c.replyTimes.get(mobile) : ""));
            }
            m.put("members", list);
        }
        return m;
    }

    private static Store.Conference conf(Request r, String... keys) {
        for (String k : keys) {
            Store.Conference c = r.store.conferences.get(r.str(k));
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static Object confHandled(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Store.Conference c = conf(r, "meetingId", "confId");
        if (c == null) {
            return Reply.fail("3", "No such conference");
        }
        return Reply.ok("handled", c.replies.containsKey(u.mobile) ? "1" : "0", "reply",
                c.replies.getOrDefault(u.mobile, ""));
    }

    private static Object confInfo(Request r) {
        Store.Conference c = conf(r, "confId", "meetingId");
        if (c == null) {
            return Reply.fail("3", "No such conference");
        }
        return Reply.ok("conf", confJson(r, c, "1".equals(r.str("members"))));
    }

    private static Object confReply(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Store.Conference c = conf(r, "meetingId", "confId");
        if (c == null) {
            return Reply.fail("3", "No such conference");
        }
        if (c.ended) {
            return Reply.fail("4", "The conference has ended");
        }
        if (!c.members.contains(u.mobile)) {
            return Reply.fail("4", "You are not invited to this conference");
        }
        if (c.replies.containsKey(u.mobile)) {
            return Reply.fail("5", "This invite was answered on another terminal");
        }
        c.replies.put(u.mobile, "0".equals(r.str("muteAudio")) ? "0" : "1");
        c.replyTimes.put(u.mobile, Store.now());
        // 答复已记下; 由客户端经 IM 通知主持人 (179)
        return Reply.ok("data", "SEND_MSG");
    }

    private static Object confList(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Store.Conference c : r.store.conferences.values()) {
            if (!c.ended && c.members.contains(u.mobile)) {
                list.add(confJson(r, c, false));
            }
        }
        return Reply.ok("confs", list);
    }

    // ---------------------------------------------------------------- notices and reports

    private static Object urgentNotify(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        String type = r.str("notifytype");
        if (!r.has("msgid")) {
            return Reply.missing("msgid");
        }
        List<String> targets = r.list("to");
        if (targets.isEmpty()) {
            return Reply.missing("to");
        }
        for (String t : targets) {
            if (r.store.findUser(t) == null) {
                return Reply.fail("3", "Unknown receiver " + t);
            }
        }
        Map<String, Object> notice = Json.obj("from", r.session.user.mobile, "to", targets, "msgid", r.str("msgid"),
                "content", r.str("content"), "notifytype", type, "chattype", r.str("chattype"),
                "enter_code", r.str("enter_code"), "appid", r.str("appid"), "time", Store.now());
        r.store.urgentNotices.add(notice);
        r.imEvent("event", "urgent_notify", "from", r.session.user.account, "to", targets, "msgid", r.str("msgid"),
                "notifytype", type);
        return Reply.ok("count", String.valueOf(targets.size()));
    }

    private static Object terminalInfo(Request r) {
        Store.User u = r.user("account", "userid");
        if (u == null) {
            return Reply.noUser();
        }
        String vendor = r.str("appid");
        if ("unregister".equals(r.str("opt"))) {
            u.pushTokens.remove(vendor);
        } else {
            // 无厂商推送的终端 (ThirdIMCore) 以空 appid 和空 token 登记
            if (!r.has("token") && !vendor.isEmpty()) {
                return Reply.missing("token");
            }
            u.pushTokens.put(vendor, r.str("token"));
        }
        if (r.has("nettype")) {
            r.store.networks.put(u.id, r.str("nettype"));
        }
        return Reply.ok();
    }

    private static Object locAuth(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        // 位置监控接口以 status "1" 为成功
        return Reply.status("1", "", "result", u.locMonitorAuth ? "1" : "0");
    }

    private static Object locState(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        return Reply.status("1", "", "result", u.locMonitorState);
    }

    private static Object locUpdate(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        if (!u.locMonitorAuth) {
            return Reply.fail("2", "Location monitoring is not allowed for this account");
        }
        String state = r.str("state");
        if (!"0".equals(state) && !"1".equals(state)) {
            return Reply.fail("2", "state must be 0 or 1");
        }
        u.locMonitorState = state;
        return Reply.status("1", "", "result", state);
    }

    private static Object reportLocation(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        if ("1".equals(r.str("clear"))) {
            r.store.locations.removeIf(m -> u.mobile.equals(m.get("mobile")));
        }
        if (r.has("lat") && r.has("lon")) {
            Map<String, Object> m = Json.obj("mobile", u.mobile);
            m.putAll(r.body);
            m.put("mobile", u.mobile);
            r.store.locations.add(m);
        }
        return Reply.ok();
    }

    private static Object record(Request r) {
        Map<String, Object> m = Json.obj("type", r.type);
        m.putAll(r.body);
        r.store.statistics.add(m);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- location side (status "1" = success)

    private static Object locRule(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Map<String, Object> rule = r.store.locRules.get(u.enterCode);
        if (!"1".equals(u.locMonitorState) || rule == null) {
            return Reply.fail("0", "Location monitoring is off for this account");
        }
        return Reply.status("1", "", "data", rule);
    }

    private static Object onlocRecord(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Map<String, Object> m = Json.obj("type", r.type);
        m.putAll(r.body);
        m.remove("sessionid");
        r.store.statistics.add(m);
        return Reply.status("1", "");
    }

    private static Object onlocData(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Object data = r.store.onlocData.get(r.type);
        if (data == null) {
            return Reply.fail("0", "Nothing is configured for " + r.type);
        }
        return Reply.status("1", "", "data", data);
    }

    private static Object startConfig(Request r) {
        String base = r.server.apiBaseUrl();
        return Reply.ok("bg_url", r.store.startConfig.getOrDefault("bg_url", ""),
                "jump_url", r.store.startConfig.getOrDefault("jump_url", ""),
                "agreement_url", base + "agreement.html", "privacy_url", base + "privacy.html",
                "barcode_url", base + "qr?text=",
                "splash_click_disabled", r.store.startConfig.getOrDefault("splash_click_disabled", "0"));
    }

    private static Object smsTemplate(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        String href = r.server.apiBaseUrl() + "download?from=" + u.mobile;
        String text = "1".equals(r.str("templatetype"))
                ? u.nickname + " invites you to chat on Oncon. Download it here: "
                : u.nickname + " shares Oncon with you: ";
        return Reply.ok("text", text + href, "href", href);
    }

    // ---------------------------------------------------------------- SIP side (XML)

    private static Object networkGet(Request r) {
        Store.User u = r.store.findUser(r.str("userid"));
        if (u == null) {
            return "<response><id>" + r.str("id") + "</id><status>1</status><network></network></response>";
        }
        return "<response><id>" + r.str("id") + "</id><status>0</status><network>"
                + r.store.networks.getOrDefault(u.id, "") + "</network></response>";
    }

    private static Object offlineInfo(Request r) {
        Store.User u = r.store.findUser(r.str("userid"));
        if (u == null) {
            return "<response><id>" + r.str("id") + "</id><status>1</status></response>";
        }
        List<String[]> calls = r.store.missedCalls.remove(u.id);
        int messages = r.server.imOfflineCount.applyAsInt(u.account);
        StringBuilder sb = new StringBuilder("<response><id>").append(r.str("id")).append("</id><status>0</status>");
        sb.append("<lost_calls><sum>").append(calls == null ? 0 : calls.size()).append("</sum>");
        if (calls != null) {
            for (String[] c : calls) {
                sb.append("<caller number=\"").append(escape(c[0])).append("\"><calltime>").append(escape(c[1]))
                        .append("</calltime></caller>");
            }
        }
        sb.append("</lost_calls><lost_messages>").append(messages).append("</lost_messages>");
        return sb.append("</response>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
