/*
 * Holds one lucky packet or transfer as string fields in server style, with string code constants
 * for type, send mode, status, platform and channel. Its state is derived from status, expireTime
 * and myMoney. Expiry holds when status is the expired code or the parsed expire time has passed,
 * and availability and closing build on that check.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 红包/转账数据. Built by the send forms, parsed from IM packet messages and filled in place by
 * PacketRequest from the server's answers.
 */
public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;

    // 红包类型
    public static final String TYPE_LUCKY = "1";    // 拼手气红包
    public static final String TYPE_SPECIAL = "2";  // 专属红包, amount per person
    public static final String TYPE_TRANSFER = "3"; // 转账

    // 发送方式
    public static final String MODE_GROUP = "1";
    public static final String MODE_PERSON = "2";

    // 通知接收方类型 (ntfy_recv_type)
    public static final String RECV_TYPE_GROUP = "1";
    public static final String RECV_TYPE_P2P = "2";

    // 红包状态
    public static final String STATUS_PENDING = "0";   // 可领取
    public static final String STATUS_DISBURSED = "1"; // 已领取
    public static final String STATUS_EXPIRED = "2";   // 已过期
    public static final String STATUS_FINISHED = "3";  // 已领完

    // 支付平台
    public static final String PLAT_ALIPAY = "1";
    public static final String PLAT_TRANSFER = "2";
    public static final String PLAT_PREPAID = "3";

    // 支付渠道
    public static final String CHANNEL_ALIPAY = "1";
    public static final String CHANNEL_BANK = "2";

    // 转账类型
    public static final String TRANSFER_PERSONAL = "0";
    public static final String TRANSFER_COMPANY = "1";

    public static final String DETAIL_TYPE_OPEN = "1";

    public String couponId;
    public String couponType;
    public String type;
    public String title;
    public String wishing;
    public String memo;
    public String amount;
    public String money;
    public String myMoney;
    public String sender;
    public String senderMobile;
    public String receiverMobile;
    public String receiverCount;
    public String packetType;
    public String sendMode;
    public String mode;
    public String status;
    public String expireTime;
    public String createTime;
    public String platCode;
    public String payChannel;
    public String transferType;
    public String alertMsg;
    public String notifyReceiver;
    public String notifyReceiverType;
    public String notifySender;
    public String notifySenderType;
    public String totalCount;
    public String receivedCount;
    public String totalMoney;
    /**
     * The two lists and order start non-null (order as an empty Order), so callers can add or set
     * without checks.
     */
    public ArrayList<String> receivers = new ArrayList<>();
    public ArrayList<PacketItem> records = new ArrayList<>();
    public Order order = new Order();

    public static class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        public String orderNo;
    }

    public boolean isExpired() {
        if (STATUS_EXPIRED.equals(status)) {
            return true;
        }
        // An empty expireTime or "0" means no deadline, so only the status can mark the packet
        // expired.
        if (TextUtils.isEmpty(expireTime) || "0".equals(expireTime)) {
            return false;
        }
        long expire = TimeUtils.getTimeMillis(expireTime);
        // A non-positive parse result is also treated as no deadline.
        return expire > 0 && System.currentTimeMillis() > expire;
    }

    /**
     * Still open for taking: pending and not past its expire time.
     */
    public boolean isAvailable() {
        // An empty status counts as pending, e.g. status null with no deadline gives true.
        return (TextUtils.isEmpty(status) || STATUS_PENDING.equals(status)) && !isExpired();
    }

    /**
     * No longer open: expired or all taken.
     */
    public boolean isClosed() {
        // Not the negation of isAvailable: status "1" without a passed deadline is neither
        // available nor closed.
        return STATUS_EXPIRED.equals(status) || STATUS_FINISHED.equals(status) || isExpired();
    }

    /**
     * The current user got money from this packet.
     */
    public boolean isAwarded() {
        if (TextUtils.isEmpty(myMoney)) {
            return false;
        }
        try {
            // Any positive amount counts: "0.01" gives true, "0" or "0.00" false, and text that is
            // not a number false.
            return Double.parseDouble(myMoney) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
