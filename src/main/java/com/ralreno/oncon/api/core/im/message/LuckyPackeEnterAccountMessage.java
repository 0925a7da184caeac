package com.ralreno.oncon.api.core.im.message;

/**
 * 红包入账结果通知 (ext message type 1001, subtype 12): a received packet was credited to the
 * account of coupon_payto.
 */
public class LuckyPackeEnterAccountMessage {
    public String couponid;
    public String order_no;
    public String coupon_type;
    public String coupon_sender;
    public String coupon_payto;
    public String coupon_amount;
    public String ntfy_recv_type;
    public String ntfy_recv;
    public String plat_code;
    public String coupon_status;
}
