/*
 * Holds one expiry notice as public string fields; expire_time stays unparsed text, and no payee
 * is named.
 */
package com.ralreno.oncon.api.core.im.message;

/**
 * 红包过期通知 (ext message type 1001).
 */
public class LuckyPackeOvertimeMessage {
    public String couponid;
    public String order_no;
    public String coupon_type;
    public String coupon_sender;
    public String ntfy_recv_type;
    public String ntfy_recv;
    public String expire_time;
    public String plat_code;
    public String coupon_status;
}
