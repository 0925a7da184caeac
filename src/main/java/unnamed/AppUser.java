package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 当前用户相关的显示与会话工具: IM 资源名、号码显示、会话排序与分类计数、系统消息文字.
 */
public class AppUser {

    /** 本机 IM 资源名(服务器据此区分登录终端) */
    public static String getResource(Context context) {
        return "android_" + DeviceInfo.getDeviceId(context);
    }

    public static String getRes(Context context) {
        return getResource(context);
    }

    /** 号码对应的聊天对象 ID */
    public static String getUser(String mobile) {
        return StringUtil2.normalizeMobile(mobile);
    }

    /** 显示用手机号: 11 位号码分为 3-4-4 */
    public static String formatMobile(String mobile) {
        String m = StringUtil2.normalizeMobile(mobile);
        if (m.length() == 11 && TextUtils.isDigitsOnly(m)) {
            return m.substring(0, 3) + " " + m.substring(3, 7) + " " + m.substring(7);
        }
        return m;
    }

    /** 消息发送人的显示名; 群消息优先用消息里的群昵称 */
    public static String getSenderName(SIXmppMessage message, ContactManager userManager, boolean isGroup) {
        if (isGroup && !TextUtils.isEmpty(message.nickname)) {
            return message.nickname;
        }
        String name = userManager != null ? userManager.getDisplayName(message.from) : null;
        return TextUtils.isEmpty(name) ? StringUtil2.nullToEmpty(message.from) : name;
    }

    /**
     * 消息时间: 今天 HH:mm, 昨天 "昨天 HH:mm", 今年 MM-dd HH:mm, 更早 yyyy-MM-dd HH:mm.
     */
    public static String formatMsgTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        Date date = new Date(time);
        if (now.get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - t.get(Calendar.DAY_OF_YEAR);
            String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            if (days == 0) {
                return hm;
            } else if (days == 1) {
                return MyApplication.getInstance().getString(R.string.time_yesterday, hm);
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /** 会话排序(置顶在前, 由 sortOrder 决定) */
    public static void sortThreads(List<ChatKind> threads, SortOrder sortOrder) {
        Collections.sort(threads, sortOrder);
    }

    /**
     * 各分类的未读会话数: all/unread 未读会话, atMe 有人@我, p2p/group 对应类型的未读会话, noDisturb 免打扰的未读会话.
     */
    public static void updateCategoryCounts(List<ThreadCategory> categories) {
        if (categories == null) {
            return;
        }
        ImData im = ImData.getInstance();
        List<ChatKind> threads = new ArrayList<ChatKind>(im.getThreadMap().values());
        for (ThreadCategory category : categories) {
            int count = 0;
            for (ChatKind kind : threads) {
                boolean unread = kind.unreadCount.get() > 0;
                String id = category.id;
                if ("atMe".equals(id)) {
                    if (kind.atMe.get()) {
                        count++;
                    }
                } else if ("p2p".equals(id)) {
                    if (unread && kind.getChatType() == ChatKind.ChatType.P2P) {
                        count++;
                    }
                } else if ("group".equals(id)) {
                    if (unread && kind.getChatType() == ChatKind.ChatType.GROUP) {
                        count++;
                    }
                } else if ("noDisturb".equals(id)) {
                    boolean noDisturb = (kind.getChatType() == ChatKind.ChatType.P2P && im.isP2PNoDisturb(kind.getThreadId()))
                            || (kind.getChatType() == ChatKind.ChatType.GROUP && im.isGroupNoDisturb(kind.getThreadId()));
                    if (unread && noDisturb) {
                        count++;
                    }
                } else if (unread) {
                    count++;
                }
            }
            category.count = count;
        }
    }

    private static String name(ContactManager userManager, String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        String name = userManager != null ? userManager.getDisplayName(account) : null;
        return TextUtils.isEmpty(name) ? account : name;
    }

    private static String names(ContactManager userManager, String accounts) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(accounts)) {
            for (String a : accounts.split(",")) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(name(userManager, a.trim()));
            }
        }
        return sb.toString();
    }

    /** 群公告类的群通知 (opt=notice) */
    public static boolean isChatroomNotice(SIXmppMessage message) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        return "notice".equals(map.get("opt"));
    }

    /** 群公告的提示文字 */
    public static String createChatroomNotice(SIXmppMessage message, ContactManager userManager) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        return MyApplication.getInstance().getString(R.string.chatroom_notice_text,
                name(userManager, map.get("operator")), StringUtil2.nullToEmpty(map.get("content")));
    }

    /** 系统通知(type=15, subtype=2) 的提示文字 */
    public static String createSystemNotice(SIXmppMessage message, ContactManager userManager) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        String title = map.get("title");
        String content = StringUtil2.nullToEmpty(map.containsKey("content") ? map.get("content") : map.get("text"));
        return TextUtils.isEmpty(title) ? content : title + ": " + content;
    }

    /** 群管理消息(加入、移出、退出、改名、解散、公告)在聊天里显示的文字 */
    public static String getChatroomMsgText(SIXmppMessage message, ContactManager userManager) {
        Context c = MyApplication.getInstance();
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        String opt = StringUtil2.nullToEmpty(map.get("opt"));
        String operator = name(userManager, map.get("operator"));
        String members = names(userManager, map.get("members"));
        if ("join".equals(opt)) {
            return c.getString(R.string.chatroom_msg_join, operator, members);
        } else if ("kick".equals(opt)) {
            return c.getString(R.string.chatroom_msg_kick, operator, members);
        } else if ("quit".equals(opt)) {
            return c.getString(R.string.chatroom_msg_quit, members);
        } else if ("rename".equals(opt)) {
            return c.getString(R.string.chatroom_msg_rename, operator, StringUtil2.nullToEmpty(map.get("name")));
        } else if ("dissolve".equals(opt)) {
            return c.getString(R.string.chatroom_msg_dissolve);
        } else if ("notice".equals(opt)) {
            return createChatroomNotice(message, userManager);
        }
        return c.getString(R.string.chatroom_msg_other);
    }

    /** 扩展消息在聊天里作为系统文字显示时的内容 */
    public static String getExtendMsgText(SIXmppMessage message, ContactManager userManager) {
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        String text = map.containsKey("text") ? map.get("text") : map.get("content");
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return MyApplication.getInstance().getString(R.string.chatroom_msg_other);
    }
}
