/*
 * Replacement for the app's servers, which can't be had here: starts the HTTP API and file
 * server and the IM server together on 127.0.0.1 and joins them, so that a login on the HTTP
 * side gives the user an IM account (its password is the login token) and group actions change
 * the IM rooms. Runs on its own (main) or in-process (Servers.start).
 */
package stubs.server;

import stubs.server.im.ImServer;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Servers {
    public final ReplacementServer http;
    public final ImServer im;

    private Servers(ReplacementServer http, ImServer im) {
        this.http = http;
        this.im = im;
        http.imDomain = im.domain();
        http.conferenceDomain = im.conferenceDomain();
        http.setImEventListener(this::onEvent);
        im.setSystemMessageListener(this::onSystemMessage);
        http.imOfflineCount = im::offlineCount;
    }

    /**
     * A member's group read record (type 25, chattype 1) counts for query_groupmsg_state; an
     * invite's answer (179) that it ended unanswered is a missed call of the callee.
     */
    private void onSystemMessage(String from, String system, String id, String body) {
        if (body != null && body.contains("|||type=179|||") && body.contains("|||status=conf_overtime")) {
            Map<String, String> m = ImServer.parseExt(body);
            new Thread(() -> http.addMissedCall(m.get("callee"), m.get("caller"))).start();
        }
        if (body != null && body.contains("|||type=25|||") && body.contains("|||chattype=1")) {
            Map<String, String> m = ImServer.parseExt(body);
            // not under the IM server's lock (the HTTP side takes its own, then the IM server's)
            new Thread(() -> http.markGroupMessageRead(m.get("target"), m.get("msgid"), from)).start();
        }
    }

    /** Ports 0 pick free ones. */
    public static Servers start(int apiPort, int filePort, int imPort) throws IOException {
        return new Servers(ReplacementServer.start(apiPort, filePort), ImServer.start(imPort));
    }

    public void stop() {
        http.stop();
        im.stop();
    }

    /** The server configuration the app applies (AppSessionManager.applyServerConfig). */
    public HashMap<String, String> serverConfig() {
        return new HashMap<>(http.serverConfig());
    }

    private void onEvent(Map<String, Object> event) {
        Object name = event.get("event");
        if ("session_started".equals(name)) {
            im.addUser(String.valueOf(event.get("account")), String.valueOf(event.get("token")));
        } else if ("session_ended".equals(name)) {
            im.removePassword(String.valueOf(event.get("account")), String.valueOf(event.get("token")));
        } else if ("group_created".equals(name) || "group_joined".equals(name)) {
            for (Object member : members(event)) {
                im.addRoomMember(String.valueOf(event.get("groupid")), String.valueOf(member));
            }
        } else if ("group_left".equals(name)) {
            im.removeRoomMember(String.valueOf(event.get("groupid")), String.valueOf(event.get("member")));
        } else if ("group_dissolved".equals(name)) {
            for (Object member : members(event)) {
                im.removeRoomMember(String.valueOf(event.get("groupid")), String.valueOf(member));
            }
        }
        notify900(name, event);
    }

    /** What the app hears of these actions from 900 (ExtMsgDealer: type 15 joined/dissolved, 1001 paid out). */
    private void notify900(Object name, Map<String, Object> event) {
        String ext = ImServer.EXT_PREFIX + "|||type=";
        String group = "|||groupId=" + event.get("groupid");
        if ("group_created".equals(name) || "group_joined".equals(name)) {
            boolean created = "group_created".equals(name);
            Object by = event.get(created ? "owner" : "by");
            Object added = event.get(created ? "members" : "added");
            for (Object m : added instanceof Collection ? (Collection<?>) added : members(event)) {
                if (!m.equals(by)) {
                    im.sendSystemMessage(ImServer.SYSTEM_900, String.valueOf(m), ext + "15|||subtype=1" + group
                            + "|||groupname=" + event.get("name") + "|||operator=" + by);
                }
            }
            if (!created) {
                chatroomNotice(event, "join", by, (Collection<?>) added);
            }
        } else if ("group_left".equals(name)) {
            chatroomNotice(event, "quit", event.get("member"), java.util.Collections.singleton(event.get("member")));
        } else if ("group_dissolved".equals(name)) {
            for (Object m : members(event)) {
                im.sendSystemMessage(ImServer.SYSTEM_900, String.valueOf(m), ext + "15|||subtype=2" + group);
            }
        } else if ("password_changed".equals(name)) {
            // 41 密码已在其他终端修改: to the user's other devices (ImData.handlePwdChange)
            im.sendSystemMessageExcept(ImServer.SYSTEM_900, String.valueOf(event.get("account")),
                    ext + "41|||optime=" + System.currentTimeMillis(), String.valueOf(event.get("token")));
        } else if ("packet_sent".equals(name)) {
            // 红包消息 (1001.8) to the group's members or the receivers, the sender has it from confirm_pay
            Store.Packet p = http.store().packets.get(String.valueOf(event.get("couponid")));
            Store.Group g = p == null ? null : http.store().groups.get(p.target);
            for (String m : p == null ? java.util.Collections.<String>emptyList() : g != null ? g.members : p.receivers) {
                if (!m.equals(p.sender.account)) {
                    im.sendSystemMessage(ImServer.SYSTEM_900, m, PacketService.sentNotice(http.store(), p));
                }
            }
        } else if ("packet_taken".equals(name)) {
            Store.Packet p = http.store().packets.get(String.valueOf(event.get("couponid")));
            String target = p == null ? "" : p.target;
            String body = ext + "1001|||subtype=9"
                    + "|||couponid=" + event.get("couponid") + "|||coupon_sender=" + event.get("sender")
                    + "|||coupon_payto=" + event.get("receiver") + "|||ntfy_sender=" + event.get("sender")
                    + "|||coupon_type=" + (p == null ? "" : p.couponType) + "|||coupon_status=1"
                    + "|||ntfy_recv_type=" + (http.store().groups.containsKey(target) ? "1" : "0")
                    + "|||ntfy_recv=" + target;
            im.sendSystemMessage(ImServer.SYSTEM_900, String.valueOf(event.get("sender")), body);
            if (!String.valueOf(event.get("receiver")).equals(String.valueOf(event.get("sender")))) {
                im.sendSystemMessage(ImServer.SYSTEM_900, String.valueOf(event.get("receiver")), body);
            }
        }
    }

    /** Group notice (GroupMNGMsgDealer) to the other members: who joined or left. */
    private void chatroomNotice(Map<String, Object> event, String opt, Object operator, Collection<?> who) {
        String body = "m1_chatroom_msg@@@ralreno-oncon@@@v1.0|||groupid=" + event.get("groupid") + "|||opt=" + opt
                + "|||operator=" + operator + "|||members=" + String.join(",", who.stream().map(String::valueOf)
                .collect(java.util.stream.Collectors.toList())) + "|||name=" + event.getOrDefault("name", "");
        for (Object m : members(event)) {
            if (!m.equals(operator) && !who.contains(m)) {
                im.sendSystemMessage(ImServer.SYSTEM_900, String.valueOf(m), body);
            }
        }
    }

    private static Collection<?> members(Map<String, Object> event) {
        Object members = event.get("members");
        return members instanceof Collection ? (Collection<?>) members : java.util.Collections.emptyList();
    }

    public static void main(String[] args) throws IOException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int filePort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int imPort = args.length > 2 ? Integer.parseInt(args[2]) : 5222;
        Servers servers = start(apiPort, filePort, imPort);
        System.out.println("api " + servers.http.apiUrlTemplate());
        System.out.println("files " + servers.http.fileBaseUrl());
        System.out.println("im 127.0.0.1:" + servers.im.port() + " domain " + servers.im.domain());
    }
}
