/*
 * Replacement for the app's server, which can't be had here: part of the stand-in HTTP API and
 * file server that the app and its tests talk to on 127.0.0.1.
 */
package stubs.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lucky packets (PacketRequest): an order is made unpaid (luckypacket_disburse), becomes open
 * once its payment is confirmed (luckypacket_confirm_pay, whose pay_infos must name the order
 * number), and is then taken share by share (luckypacket_receive); detail and the sent/received
 * lists with paging and totals read the same data.
 *
 * packet_type "1" lucky: the total is split at random into count shares (at least 0.01 each);
 * "2" special: money is the amount per receiver, only the listed receivers may take it;
 * "3" transfer: the whole sum to the target. send_mode "2" (one-to-one): one share, only the
 * target may take it. Packets expire after 24 hours.
 * coupon_status as the asking user sees it: "0" open, "1" taken by you, "2" expired, "3" all taken.
 */
final class PacketService {

    private PacketService() {
    }

    static void register(ReplacementServer s) {
        s.on("luckypacket_account_info", PacketService::accountInfo);
        s.on("luckypacket_authorize", PacketService::authorize);
        s.on("luckypacket_bind_account", PacketService::bindAccount);
        s.on("luckypacket_disburse", PacketService::disburse);
        s.on("luckypacket_confirm_pay", PacketService::confirmPay);
        s.on("luckypacket_receive", PacketService::receive);
        s.on("luckypacket_detail", PacketService::detail);
        s.on("luckypacket_query_list", PacketService::queryList);
        s.on("luckypacket_query_coupons", PacketService::queryCoupons);
    }

    static long cents(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2).toPlainString();
    }

    private static Store.User user(Request r) {
        return r.user("mobile", "userid");
    }

    // ---------------------------------------------------------------- pay account

    private static Object accountInfo(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        return Reply.ok("pay_account", u.payAccount, "bind_account", u.bindAccount);
    }

    private static Object authorize(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        String content = "api_name=" + r.str("api_name") + "&auth_type=" + r.str("auth_type")
                + "&biz_content=" + r.str("biz_content") + "&user=" + u.account + "&ts=" + System.currentTimeMillis();
        return Reply.ok("auth_info", content + "&sign=" + sha256(content + "|replacement-server-key"));
    }

    private static Object bindAccount(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        if (!r.has("auth_code") || !r.has("account_id")) {
            return Reply.fail("1", "auth_code and account_id are required");
        }
        u.payAccount = r.str("account_id");
        u.bindAccount = r.str("account_id");
        return Reply.ok("token", Store.random(24), "account", u.bindAccount, "channel", r.str("auth_type"), "extra", "");
    }

    // ---------------------------------------------------------------- packets

    private static Object disburse(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        long money = cents(r.str("money"));
        if (money <= 0) {
            return Reply.fail("1", "Enter an amount");
        }
        String packetType = r.has("packet_type") ? r.str("packet_type") : "1";
        String sendMode = r.has("send_mode") ? r.str("send_mode") : "1";
        int count;
        try {
            count = Integer.parseInt(r.str("count").isEmpty() ? "1" : r.str("count"));
        } catch (NumberFormatException e) {
            return Reply.fail("1", "count must be a number");
        }
        Store.Packet p = new Store.Packet();
        p.receivers.addAll(r.list("receivers"));
        p.target = r.str("target");
        if ("3".equals(packetType) || "2".equals(sendMode)) {
            count = 1;
            if (p.receivers.isEmpty() && !p.target.isEmpty()) {
                p.receivers.add(p.target);
            }
        } else if ("2".equals(packetType)) {
            if (p.receivers.isEmpty()) {
                return Reply.fail("1", "Choose the receivers");
            }
            count = p.receivers.size();
        }
        if (count <= 0) {
            return Reply.fail("1", "Set the number of packets");
        }
        if (count > 100) {
            return Reply.fail("1", "At most 100 packets");
        }
        long total = "2".equals(packetType) ? money * count : money;
        if (total < count) {
            return Reply.fail("1", "Each packet needs at least 0.01");
        }
        if (total > 20000_00L) {
            return Reply.fail("1", "At most 20000.00 at once");
        }
        p.id = r.store.newId();
        p.sender = u;
        p.couponType = r.str("coupon_type");
        p.packetType = packetType;
        p.sendMode = sendMode;
        p.title = r.str("title");
        p.wishing = r.str("wishing");
        p.total = total;
        p.count = count;
        p.platCode = r.str("plat_code");
        p.payChannel = r.str("pay_channel");
        p.orderNo = "LP" + System.currentTimeMillis() + Store.randomDigits(4);
        p.expireAt = p.created + Store.PACKET_TTL_MS;
        if ("1".equals(packetType) && !"2".equals(sendMode)) {
            p.shares.addAll(split(total, count));
        } else {
            for (int i = 0; i < count; i++) {
                p.shares.add(total / count);
            }
        }
        r.store.packets.put(p.id, p);
        return Reply.ok("couponid", p.id, "amount", yuan(total), "plat_code", p.platCode, "order_no", p.orderNo);
    }

    /** Random split of total cents into count shares of at least one cent each. */
    static List<Long> split(long total, int count) {
        List<Long> shares = new ArrayList<>();
        long left = total;
        for (int i = count; i > 1; i--) {
            // 每次取 1 分到剩余均值两倍之间
            long max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            long share = 1 + (max > 1 ? Store.randomInt((int) Math.min(Integer.MAX_VALUE, max)) : 0);
            share = Math.min(share, left - (i - 1));
            shares.add(share);
            left -= share;
        }
        shares.add(left);
        Collections.shuffle(shares);
        return shares;
    }

    private static Object confirmPay(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        Store.Packet p = r.store.packets.get(r.str("couponid"));
        if (p == null || p.sender != u) {
            return Reply.fail("3", "No such packet");
        }
        if (p.paid) {
            return Reply.fail("1", "This packet is paid already");
        }
        if (!r.str("pay_infos").contains(p.orderNo)) {
            return Reply.fail("1", "The payment result does not match the order");
        }
        p.paid = true;
        List<Object> files = new ArrayList<>();
        files.add(Json.obj("message_id", "lp" + p.id, "from", u.account, "to", p.target, "body", sentNotice(r.store, p),
                "time", String.valueOf(System.currentTimeMillis())));
        r.imEvent("event", "packet_sent", "couponid", p.id, "sender", u.account, "to", p.target,
                "receivers", new ArrayList<>(p.receivers));
        return Reply.ok("couponid", p.id, "txt_files", files);
    }

    /** The chat message of a paid packet (ext type 1001, subtype 8), as LuckyPacketMsgDealer reads it. */
    static String sentNotice(Store store, Store.Packet p) {
        boolean group = store.groups.containsKey(p.target) || "1".equals(p.sendMode) && !"3".equals(p.packetType);
        return "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=1001|||subtype=8|||couponid=" + p.id
                + "|||coupon_amount=" + yuan(p.total) + "|||coupon_sender=" + p.sender.account
                + "|||coupon_type=" + p.couponType + "|||coupon_recv=" + String.join(",", p.receivers)
                + "|||title=" + p.title + "|||wishing=" + p.wishing + "|||ntfy_recv_type=" + (group ? "1" : "2")
                + "|||ntfy_recv=" + p.target + "|||ntfy_sender=" + p.sender.account + "|||ntfy_sender_type=2"
                + "|||plat_code=" + p.platCode + "|||coupon_status=0|||expire_time=" + p.expireAt;
    }

    static String status(Store.Packet p, Store.User viewer) {
        for (Store.PacketRecord rec : p.records) {
            if (rec.user == viewer) {
                return "1";
            }
        }
        if (System.currentTimeMillis() > p.expireAt) {
            return "2";
        }
        if (p.shares.isEmpty()) {
            return "3";
        }
        return "0";
    }

    static Map<String, Object> couponJson(Request r, Store.Packet p, Store.User viewer) {
        long mine = 0;
        List<Object> records = new ArrayList<>();
        for (Store.PacketRecord rec : p.records) {
            if (rec.user == viewer) {
                mine = rec.money;
            }
            records.add(Json.obj("mobile", rec.user.mobile, "name", rec.user.nickname, "money", yuan(rec.money),
                    "time", rec.time));
        }
        return Json.obj("couponid", p.id, "coupon_type", p.couponType, "type", p.couponType, "packet_type", p.packetType,
                "title", p.title, "wishing", p.wishing, "amount", yuan(p.total),
                "my_money", mine > 0 ? yuan(mine) : "", "sender", p.sender.account, "sender_mobile", p.sender.mobile,
                "sender_name", p.sender.nickname, "mode", p.sendMode, "coupon_status", status(p, viewer),
                "expire_time", String.valueOf(p.expireAt), "create_time", Store.format(p.created),
                "plat_code", p.platCode, "total_count", String.valueOf(p.count),
                "received_count", String.valueOf(p.records.size()), "total_money", yuan(p.total),
                "order_no", p.sender == viewer ? p.orderNo : "", "receivers", new ArrayList<>(p.receivers),
                "records", records);
    }

    private static boolean mayTake(Request r, Store.Packet p, Store.User u) {
        boolean personal = "2".equals(p.sendMode) || "3".equals(p.packetType);
        if (personal || "2".equals(p.packetType)) {
            for (String rc : p.receivers) {
                if (u == r.store.findUser(rc)) {
                    return true;
                }
            }
            return false;
        }
        Store.Group g = r.store.groups.get(p.target);
        return g == null || g.members.contains(u.account);
    }

    private static Object receive(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        Store.Packet p = r.store.packets.get(r.str("couponid"));
        if (p == null || !p.paid) {
            return Reply.fail("3", "No such packet");
        }
        String st = status(p, u);
        if ("1".equals(st)) {
            return Reply.fail("4", "You have taken this packet already");
        } else if ("2".equals(st)) {
            return Reply.fail("5", "This packet has expired");
        } else if ("3".equals(st)) {
            return Reply.fail("6", "All packets have been taken");
        }
        if (!mayTake(r, p, u)) {
            return Reply.fail("7", "This packet is not for you");
        }
        Store.PacketRecord rec = new Store.PacketRecord();
        rec.user = u;
        rec.money = p.shares.remove(0);
        rec.time = Store.now();
        p.records.add(rec);
        Map<String, Object> c = couponJson(r, p, u);
        r.imEvent("event", "packet_taken", "couponid", p.id, "sender", p.sender.account, "receiver", u.account,
                "money", yuan(rec.money), "left", String.valueOf(p.shares.size()));
        return Reply.ok("my_money", yuan(rec.money), "coupon_status", "1", "coupon", c);
    }

    private static Object detail(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        Store.Packet p = r.store.packets.get(r.str("couponid"));
        if (p == null || (!p.paid && p.sender != u)) {
            return Reply.fail("3", "No such packet");
        }
        return Reply.ok("coupon", couponJson(r, p, u));
    }

    private static Object queryList(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        boolean sent = "1".equals(r.str("list_type"));
        int page = Math.max(1, parse(r.str("page"), 1));
        int size = Math.max(1, parse(r.str("page_size"), 10));
        List<Store.Packet> matching = new ArrayList<>();
        long money = 0;
        for (Store.Packet p : r.store.packets.values()) {
            if (!p.paid) {
                continue;
            }
            if (sent && p.sender == u) {
                matching.add(p);
                money += p.total;
            } else if (!sent) {
                for (Store.PacketRecord rec : p.records) {
                    if (rec.user == u) {
                        matching.add(p);
                        money += rec.money;
                    }
                }
            }
        }
        Collections.reverse(matching);
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < matching.size() && i < page * size; i++) {
            list.add(couponJson(r, matching.get(i), u));
        }
        return Reply.ok("count", String.valueOf(matching.size()), "money", yuan(money), "page", String.valueOf(page),
                "list", list);
    }

    private static Object queryCoupons(Request r) {
        Store.User u = user(r);
        if (u == null) {
            return Reply.noUser();
        }
        List<Object> list = new ArrayList<>();
        for (Store.Packet p : r.store.packets.values()) {
            if (!p.paid) {
                continue;
            }
            if (r.has("plat_code") && !r.str("plat_code").equals(p.platCode)) {
                continue;
            }
            if (r.has("groupid") && !r.str("groupid").equals(p.target)) {
                continue;
            }
            if (r.has("onconid") && r.store.findUser(r.str("onconid")) != p.sender) {
                continue;
            }
            if (r.has("coupon_status") && !r.str("coupon_status").equals(status(p, u))) {
                continue;
            }
            list.add(couponJson(r, p, u));
        }
        return Reply.ok("list", list);
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
