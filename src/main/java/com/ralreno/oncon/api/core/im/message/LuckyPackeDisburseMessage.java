/*
 * Holds one disbursement notice as public string fields with no logic of its own; it carries no
 * amount field.
 */
package com.ralreno.oncon.api.core.im.message;

/**
 * 红包到账通知 (ext message type 1001); coupon_payto is the payee.
 */
public class LuckyPackeDisburseMessage {
    public String couponid;
    public String order_no;
    public String coupon_type;
    public String coupon_sender;
    public String coupon_payto;
    public String alert_msg;
    public String ntfy_recv_type;
    public String ntfy_recv;
    public String plat_code;
    public String coupon_status;
}
