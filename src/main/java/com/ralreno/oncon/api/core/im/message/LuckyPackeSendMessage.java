/*
 * Holds one send notice as public fields with no logic of its own.
 */
package com.ralreno.oncon.api.core.im.message;

import java.util.ArrayList;

/**
 * 红包发送通知 (ext message type 1001), parsed by LuckyPacketMsgDealer.
 */
public class LuckyPackeSendMessage {
    public String couponid;
    public String coupon_amount;
    public String coupon_sender;
    public String coupon_type;
    /**
     * Starts as an empty list rather than null, so receivers can be appended and iterated without
     * a null check; every other field stays null until set.
     */
    public ArrayList<String> coupon_recv = new ArrayList<>();
    public String title;
    public String wishing;
    public String ntfy_recv_type;
    public String ntfy_recv;
    public String ntfy_sender;
    public String ntfy_sender_type;
    public String plat_code;
    public String coupon_status;
    public String expire_time;
}
