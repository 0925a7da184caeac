/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friends, personal and enterprise contacts, group rooms (create, invite, leave, destroy, roles,
 * types, in-right, QR, department rooms), group read state, no-disturb and chat settings,
 * friend-circle posts.
 */
final class ContactService {

    private ContactService() {
    }

    static void register(ReplacementServer s) {
        s.on("add_friend", ContactService::addFriend);
        s.on("sync_friends", ContactService::syncFriends);
        s.on("query_recommend_attention", ContactService::recommendAttention);
        s.on("sync_contacts", ContactService::syncContacts);
        s.on("query_company_list", ContactService::companyList);
        s.on("m1_query_staff_info", ContactService::staffInfo);
        s.on("m1_query_emp_badge", ContactService::empBadge);
        s.on("m1_linkman_query", ContactService::linkmanQuery);
        s.on("m1_linkman_add", ContactService::linkmanAdd);
        s.on("m1_linkman_delete", ContactService::linkmanDelete);
        s.on("m1_linkman_update", ContactService::linkmanUpdate);
        s.on("chatroom_create", ContactService::chatroomCreate);
        s.on("chatroom_invite", ContactService::chatroomInvite);
        s.on("chatroom_query", ContactService::chatroomQuery);
        s.on("m1_chatroom_leave", ContactService::chatroomLeave);
        s.on("m1_chatroom_destroy", ContactService::chatroomDestroy);
        s.on("m1_chatroom_role_set", ContactService::roleSet);
        s.on("m1_group_info_query", ContactService::groupInfo);
        s.on("m1_group_member_query", ContactService::groupMember);
        s.on("m1_group_type_query", ContactService::groupTypes);
        s.on("m1_group_type_detail", ContactService::groupTypeDetail);
        s.on("m1_group_inright_set", ContactService::inRightSet);
        s.on("m1_group_inright_query", ContactService::inRightQuery);
        s.on("m1_group_qrcode_query", ContactService::qrcode);
        s.on("query_deproom_relation", ContactService::depRoomRelation);
        s.on("query_groupmsg_state", ContactService::groupMsgState);
        s.on("get_msg_status", ContactService::msgStatus);
        s.on("get_p2p_msg", ContactService::getMsg);
        s.on("get_group_msg", ContactService::getMsg);
        s.on("query_chat_nodisturb", ContactService::queryNodisturb);
        s.on("set_chat_nodisturb", ContactService::setNodisturb);
        s.on("query_chat_settings", ContactService::queryChatSettings);
        s.on("sync_chat_settings", ContactService::queryChatSettings);
        s.on("query_fc_posts", ContactService::fcPosts);
        s.on("m1_query_fc_photos", ContactService::fcPhotos);
    }

    static Map<String, Object> userJson(Store store, Store.User u) {
        Store.Enterprise e = store.enterprises.get(u.enterCode);
        return Json.obj("account", u.account, "userid", u.account, "mobile", u.mobile, "nickname", u.nickname,
                "name", u.nickname, "enter_code", u.enterCode, "enter_name", e == null ? "" : e.name,
                "empid", u.empId, "deptid", u.deptId,
                "deptname", e == null ? "" : e.departments.getOrDefault(u.deptId, ""),
                "position", u.position, "sex", u.sex, "email", u.email, "workno", u.workNo);
    }

    // ---------------------------------------------------------------- friends and contacts

    private static Object addFriend(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        String mobile = Store.normMobile(r.str("friend_mobile"));
        if (mobile.isEmpty()) {
            return Reply.missing("friend_mobile");
        }
        if (mobile.equals(u.mobile)) {
            return Reply.fail("1", "You cannot add yourself");
        }
        Store.User f = r.store.findUser(mobile);
        if (f == null) {
            // 未注册的号码: 记下邀请
            r.store.friendRequests.computeIfAbsent(u.id, k -> new ArrayList<>())
                    .add(new String[]{mobile, r.str("friend_name")});
            return Reply.ok("registered", "0", "desc", "Invitation recorded: the number is not registered yet",
                    "errmsg", "Invitation recorded: the number is not registered yet");
        }
        if (r.store.friendsOf(u).contains(f.id)) {
            return Reply.fail("2", "Already a friend");
        }
        r.store.makeFriends(u, f);
        return Reply.ok("registered", "1", "friend", userJson(r.store, f));
    }

    private static Object syncFriends(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        for (String id : r.store.friendsOf(u)) {
            Store.User f = r.store.users.get(id);
            if (f != null) {
                list.add(userJson(r.store, f));
            }
        }
        return Reply.ok("list", list);
    }

    private static Object recommendAttention(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        Set<String> friends = r.store.friendsOf(u);
        for (Store.User o : r.store.users.values()) {
            if (o != u && !o.enterCode.isEmpty() && o.enterCode.equals(u.enterCode) && !friends.contains(o.id)) {
                list.add(Json.obj("mobile", o.mobile, "nickname", o.nickname, "account", o.account));
            }
        }
        return Reply.ok("list", list);
    }

    private static Object syncContacts(Request r) {
        Store.User u = r.user("userid", "mobile", "account");
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Store.User o : r.store.users.values()) {
            if (!u.enterCode.isEmpty() && u.enterCode.equals(o.enterCode)) {
                Map<String, Object> m = userJson(r.store, o);
                m.put("enterid", o.empId);
                list.add(m);
            }
        }
        // the enterprise's departments, all under the root "0", in their order
        List<Object> departments = new ArrayList<>();
        Store.Enterprise e = r.store.enterprises.get(u.enterCode);
        for (Map.Entry<String, String> d : e == null ? Map.<String, String>of().entrySet() : e.departments.entrySet()) {
            int members = 0;
            for (Store.User o : r.store.users.values()) {
                members += e.code.equals(o.enterCode) && d.getKey().equals(o.deptId) ? 1 : 0;
            }
            departments.add(Json.obj("deptid", d.getKey(), "deptname", d.getValue(), "enter_code", e.code,
                    "parentid", "0", "deptseq", String.valueOf(departments.size() + 1), "mem_num", members));
        }
        return Reply.ok("list", list, "departments", departments, "enter_code", u.enterCode);
    }

    private static Object companyList(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        Store.Enterprise e = r.store.enterprises.get(u.enterCode);
        if (e != null) {
            list.add(Json.obj("enter_code", e.code, "enter_name", e.name));
        }
        return Reply.ok("data", list);
    }

    private static Object staffInfo(Request r) {
        Store.User staff = r.store.findUser(r.str("staff_mobile"));
        if (staff == null) {
            for (Store.User o : r.store.users.values()) {
                if (o.enterCode.equals(r.str("enter_code")) && o.empId.equals(r.str("empid"))) {
                    staff = o;
                }
            }
        }
        if (staff == null) {
            return Reply.fail("3", "No such staff member");
        }
        Store.Enterprise e = r.store.enterprises.get(staff.enterCode);
        List<Object> fields = new ArrayList<>();
        fields.add(field("Name", staff.nickname, "1", "name"));
        fields.add(field("Mobile", staff.mobile, "2", "mobile"));
        fields.add(field("Company", e == null ? "" : e.name, "1", "enter_name"));
        fields.add(field("Department", e == null ? "" : e.departments.getOrDefault(staff.deptId, ""), "1", "deptname"));
        fields.add(field("Position", staff.position, "1", "position"));
        fields.add(field("Work number", staff.workNo, "1", "workno"));
        fields.add(field("Email", staff.email, "3", "email"));
        return Reply.ok("Im", 1, "fileds", fields);
    }

    private static Map<String, Object> field(String title, String value, String type, String baseId) {
        return Json.obj("filedTitle", title, "filedValue", value, "filedtype", type,
                "mobilehtml", "2".equals(type) ? "<a href=\"tel:" + value + "\">" + value + "</a>" : "",
                "baseId", baseId);
    }

    private static Object empBadge(Request r) {
        if (r.user() == null) {
            return Reply.noUser();
        }
        // the staff member asked about: enterid (the employee id) in enter_code
        Store.User u = null;
        for (Store.User o : r.store.users.values()) {
            if (!o.empId.isEmpty() && o.empId.equals(r.str("enterid")) && o.enterCode.equals(r.str("enter_code"))) {
                u = o;
            }
        }
        if (u == null) {
            return Reply.fail("3", "No such staff member");
        }
        List<Object> list = new ArrayList<>();
        for (String[] b : r.store.badges.getOrDefault(u.id, new ArrayList<>())) {
            list.add(Json.obj("url", b[0], "sort", Integer.parseInt(b[1])));
        }
        return Reply.ok("badges", list, "badgePageUrl", r.server.apiBaseUrl() + "badges/" + u.account);
    }

    private static Map<String, Object> linkmanJson(Request r, Store.LinkMan l) {
        Store.User f = r.store.findUser(l.mobile);
        return Json.obj("id", l.id, "mobile", l.mobile, "remark", l.remark,
                "onconuuid", f == null ? "" : f.account);
    }

    private static Object linkmanQuery(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Store.LinkMan l : r.store.linkmen.getOrDefault(u.id, new ArrayList<>())) {
            list.add(linkmanJson(r, l));
        }
        return Reply.ok("list", list);
    }

    private static Object linkmanAdd(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        String mobile = Store.normMobile(r.str("friendmobile"));
        if (mobile.isEmpty()) {
            return Reply.missing("friendmobile");
        }
        List<Store.LinkMan> list = r.store.linkmen.computeIfAbsent(u.id, k -> new ArrayList<>());
        for (Store.LinkMan l : list) {
            if (l.mobile.equals(mobile)) {
                return Reply.fail("2", "This contact exists already");
            }
        }
        Store.LinkMan l = new Store.LinkMan();
        l.id = r.store.newId();
        l.mobile = mobile;
        l.remark = r.str("remark");
        list.add(l);
        Map<String, Object> m = Reply.ok();
        m.putAll(linkmanJson(r, l));
        return m;
    }

    private static Store.LinkMan findLinkman(Request r, Store.User u) {
        for (Store.LinkMan l : r.store.linkmen.getOrDefault(u.id, new ArrayList<>())) {
            if (l.id.equals(r.str("id"))) {
                return l;
            }
        }
        return null;
    }

    private static Object linkmanDelete(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Store.LinkMan l = findLinkman(r, u);
        if (l == null) {
            return Reply.fail("3", "No such contact");
        }
        r.store.linkmen.get(u.id).remove(l);
        return Reply.ok();
    }

    private static Object linkmanUpdate(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Store.LinkMan l = findLinkman(r, u);
        if (l == null) {
            return Reply.fail("3", "No such contact");
        }
        l.remark = r.str("remark");
        return Reply.ok();
    }

    // ---------------------------------------------------------------- groups

    static Map<String, Object> groupJson(Store.Group g) {
        return Json.obj("groupid", g.id, "name", g.name, "roomtype", g.roomType, "enter_code", g.enterCode,
                "thdappid", "", "thdroomid", "", "biztype", "", "bizcode", "", "dep_id", g.depId,
                "typeid", g.typeId, "inright", g.inRight,
                "owners", new ArrayList<>(g.owners), "members", new ArrayList<>(g.members));
    }

    private static Store.Group group(Request r) {
        return r.store.groups.get(r.str("groupid"));
    }

    /** Member lists hold accounts; a mobile or other key of a known user becomes its account. */
    private static String memberKey(Request r, String key) {
        Store.User u = r.store.findUser(key);
        return u != null ? u.account : Store.normMobile(key);
    }

    private static Object chatroomCreate(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        Store.User u = r.session.user;
        Store.Group g = new Store.Group();
        g.id = r.store.newId();
        g.name = r.has("name") ? r.str("name") : u.nickname + "'s group";
        g.roomType = r.str("roomtype");
        g.enterCode = r.str("enter_code");
        g.typeId = r.str("typeid");
        g.owners.add(u.account);
        g.members.add(u.account);
        for (String m : r.list("members")) {
            g.members.add(memberKey(r, m));
        }
        r.store.groups.put(g.id, g);
        r.imEvent("event", "group_created", "groupid", g.id, "name", g.name, "owner", u.account,
                "members", new ArrayList<>(g.members));
        return Reply.ok("groupid", g.id, "group", groupJson(g));
    }

    private static Object chatroomInvite(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        String me = r.session.user.account;
        if (!g.members.contains(me)) {
            return Reply.fail("4", "You are not a member of this group");
        }
        if (g.inRight == 1 && !g.owners.contains(me)) {
            return Reply.fail("4", "Only the owner may invite to this group");
        }
        List<String> added = new ArrayList<>();
        for (String m : r.list("members")) {
            String k = memberKey(r, m);
            if (g.members.add(k)) {
                added.add(k);
            }
        }
        if (!added.isEmpty()) {
            r.imEvent("event", "group_joined", "groupid", g.id, "name", g.name, "by", me, "added", added,
                    "members", new ArrayList<>(g.members));
        }
        return Reply.ok("added", added, "members", new ArrayList<>(g.members));
    }

    private static Object chatroomQuery(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        String me = r.session.user.account;
        List<Object> list = new ArrayList<>();
        if (r.has("groupid")) {
            Store.Group g = group(r);
            if (g == null) {
                return Reply.fail("3", "No such group");
            }
            list.add(groupJson(g));
        } else {
            for (Store.Group g : r.store.groups.values()) {
                if (g.members.contains(me)) {
                    list.add(groupJson(g));
                }
            }
        }
        return Reply.ok("list", list);
    }

    private static Object chatroomLeave(Request r) {
        Store.User u = r.user("onconid", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        if (!g.members.remove(u.account)) {
            return Reply.fail("4", "You are not a member of this group");
        }
        g.owners.remove(u.account);
        r.imEvent("event", "group_left", "groupid", g.id, "member", u.account, "members", new ArrayList<>(g.members));
        if (g.members.isEmpty()) {
            r.store.groups.remove(g.id);
        } else if (g.owners.isEmpty()) {
            g.owners.add(g.members.iterator().next());
        }
        return Reply.ok();
    }

    private static Object chatroomDestroy(Request r) {
        Store.User u = r.user("onconid", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        if (!g.owners.contains(u.account)) {
            return Reply.fail("4", "Only the owner may dissolve the group");
        }
        r.store.groups.remove(g.id);
        r.imEvent("event", "group_dissolved", "groupid", g.id, "name", g.name, "members", new ArrayList<>(g.members));
        return Reply.ok();
    }

    private static Object roleSet(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        if (!g.owners.contains(r.session.user.account)) {
            return Reply.fail("4", "Only an owner may change roles");
        }
        String member = memberKey(r, r.str("memberid"));
        if (!g.members.contains(member)) {
            return Reply.fail("3", "No such member");
        }
        if ("owner".equals(r.str("role"))) {
            g.owners.add(member);
        } else if ("member".equals(r.str("role"))) {
            if (g.owners.size() == 1 && g.owners.contains(member)) {
                return Reply.fail("1", "A group needs an owner");
            }
            g.owners.remove(member);
        } else {
            return Reply.fail("1", "role must be owner or member");
        }
        return Reply.ok("owners", new ArrayList<>(g.owners));
    }

    private static Object groupInfo(Request r) {
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        Map<String, Object> m = Reply.ok();
        m.putAll(groupJson(g));
        return m;
    }

    private static Object groupMember(Request r) {
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        String member = memberKey(r, r.str("memberid"));
        if (!g.members.contains(member)) {
            return Reply.fail("3", "No such member");
        }
        Store.User u = r.store.findUser(member);
        return Reply.ok("groupid", g.id, "memberid", member, "role", g.owners.contains(member) ? "owner" : "member",
                "nickname", u == null ? member : u.nickname, "mobile", u == null ? member : u.mobile);
    }

    private static Object groupTypes(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.GroupType t : r.store.groupTypes.values()) {
            if (!r.has("enter_code") || t.enterCode.equals(r.str("enter_code"))) {
                list.add(Json.obj("id", t.id, "typeid", t.id, "name", t.name, "entertype", t.enterType, "desc", t.desc));
            }
        }
        return Reply.ok("list", list);
    }

    private static Object groupTypeDetail(Request r) {
        Store.GroupType t = r.store.groupTypes.get(r.str("typeid"));
        if (t == null) {
            return Reply.fail("3", "No such group type");
        }
        return Reply.ok("id", t.id, "typeid", t.id, "name", t.name, "entertype", t.enterType, "desc", t.desc);
    }

    private static Object inRightSet(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        if (!g.owners.contains(r.session.user.account)) {
            return Reply.fail("4", "Only the owner may change who can join");
        }
        try {
            g.inRight = Integer.parseInt(r.str("inright"));
        } catch (NumberFormatException e) {
            return Reply.fail("1", "inright must be a number");
        }
        return Reply.ok("inright", g.inRight);
    }

    private static Object inRightQuery(Request r) {
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        return Reply.ok("inright", g.inRight);
    }

    private static Object qrcode(Request r) {
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        return Reply.ok("qrcode", r.server.apiBaseUrl() + "qr/group?groupid=" + g.id);
    }

    private static Object depRoomRelation(Request r) {
        Store.User u = r.user("account", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        String enterCode = r.has("enter_code") ? r.str("enter_code") : u.enterCode;
        Store.Enterprise e = r.store.enterprises.get(enterCode);
        if (e == null) {
            return Reply.fail("3", "No such enterprise");
        }
        List<Object> list = new ArrayList<>();
        for (String dep : e.departments.keySet()) {
            if (r.has("deptid") && !dep.equals(r.str("deptid"))) {
                continue;
            }
            Store.Group room = null;
            for (Store.Group g : r.store.groups.values()) {
                if (dep.equals(g.depId) && enterCode.equals(g.enterCode)) {
                    room = g;
                }
            }
            if (room == null) {
                // 部门群按需建立, 成员为部门的人
                room = new Store.Group();
                room.id = r.store.newId();
                room.name = e.departments.get(dep);
                room.enterCode = enterCode;
                room.depId = dep;
                room.roomType = "dep";
                for (Store.User o : r.store.users.values()) {
                    if (enterCode.equals(o.enterCode) && dep.equals(o.deptId)) {
                        room.members.add(o.account);
                        if (room.owners.isEmpty()) {
                            room.owners.add(o.account);
                        }
                    }
                }
                r.store.groups.put(room.id, room);
            }
            list.add(Json.obj("depid", dep, "roomid", room.id, "thdroomid", "", "udp_time", Store.now()));
        }
        return Reply.ok("list", list);
    }

    private static Object groupMsgState(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        Store.Group g = group(r);
        if (g == null) {
            return Reply.fail("3", "No such group");
        }
        Set<String> read = r.store.groupReads.getOrDefault(g.id, new LinkedHashMap<>())
                .getOrDefault(r.str("msgid"), new LinkedHashSet<>());
        List<String> readList = new ArrayList<>();
        List<String> unread = new ArrayList<>();
        for (String m : g.members) {
            if (m.equals(r.session.user.account)) {
                continue;
            }
            (read.contains(m) ? readList : unread).add(m);
        }
        return Reply.ok("readlist", readList, "noreadlist", unread);
    }

    private static Object msgStatus(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        List<String> list = r.store.msgStatus.remove(r.session.user.id);
        return Reply.ok("list", list == null ? new ArrayList<String>() : list);
    }

    private static Object getMsg(Request r) {
        if (r.session == null) {
            return Reply.noUser();
        }
        Map<String, Object> m = r.store.messages.get(r.str("msgid"));
        if (m == null) {
            return Reply.fail("3", "No such message");
        }
        return Reply.ok("data", m);
    }

    // ---------------------------------------------------------------- settings

    private static Object queryNodisturb(Request r) {
        Store.User u = r.user("account", "userid", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        for (String[] n : r.store.noDisturb.getOrDefault(u.id, new LinkedHashMap<>()).values()) {
            list.add(Json.obj("dst", n[0], "dsttype", Integer.parseInt(n[1]), "nodisturb", n[2],
                    "starttime", n[3], "endtime", n[4]));
        }
        return Reply.ok("list", list);
    }

    private static Object setNodisturb(Request r) {
        Store.User u = r.user("account", "userid", "mobile");
        if (u == null) {
            return Reply.noUser();
        }
        String on = r.str("nodisturb");
        if (!"0".equals(on) && !"1".equals(on)) {
            return Reply.fail("1", "nodisturb must be 0 or 1");
        }
        String start = r.str("starttime");
        String end = r.str("endtime");
        if (!start.isEmpty() && !start.matches("\\d{1,2}:\\d{2}") || !end.isEmpty() && !end.matches("\\d{1,2}:\\d{2}")) {
            return Reply.fail("1", "Times are HH:mm");
        }
        String dsttype = r.has("dsttype") ? r.str("dsttype") : "0";
        r.store.noDisturb.computeIfAbsent(u.id, k -> new LinkedHashMap<>())
                .put(r.str("dst") + "|" + dsttype, new String[]{r.str("dst"), dsttype, on, start, end});
        return Reply.ok();
    }

    private static Object queryChatSettings(Request r) {
        Store.User u = r.user("mobile", "userid", "account");
        if (u == null) {
            return Reply.noUser();
        }
        return Reply.ok("data", new LinkedHashMap<>(u.chatSettings));
    }

    // ---------------------------------------------------------------- friend circle

    private static Object fcPosts(Request r) {
        Store.User u = r.user();
        if (u == null) {
            return Reply.noUser();
        }
        Set<String> visible = new LinkedHashSet<>();
        visible.add(u.mobile);
        for (String id : r.store.friendsOf(u)) {
            Store.User f = r.store.users.get(id);
            if (f != null) {
                visible.add(f.mobile);
            }
        }
        List<Object> list = new ArrayList<>();
        for (String[] p : r.store.posts) {
            if (visible.contains(p[1])) {
                list.add(Json.obj("post_id", p[0], "operator", p[1], "optime", p[2], "content", p[3],
                        "photos", photos(r, p)));
            }
        }
        return Reply.ok("data", list);
    }

    private static List<Object> photos(Request r, String[] post) {
        List<Object> photos = new ArrayList<>();
        if (post.length > 4 && !post[4].isEmpty()) {
            for (String id : post[4].split(",")) {
                Store.StoredFile f = r.store.files.get(id);
                // imageName and path: the id, as the app's picture addresses take it
                photos.add(Json.obj("id", id, "name", f == null ? id : f.name, "imageName", id, "path", id));
            }
        }
        return photos;
    }

    private static Object fcPhotos(Request r) {
        String mobile = Store.normMobile(r.str("domain_mobile"));
        int max;
        try {
            max = Integer.parseInt(r.str("count"));
        } catch (NumberFormatException e) {
            max = 4;
        }
        List<Object> list = new ArrayList<>();
        for (int i = r.store.posts.size() - 1; i >= 0 && list.size() < max; i--) {
            String[] p = r.store.posts.get(i);
            if (p[1].equals(mobile)) {
                for (Object photo : photos(r, p)) {
                    if (list.size() < max) {
                        list.add(photo);
                    }
                }
            }
        }
        return Reply.ok("photos", list);
    }
}
