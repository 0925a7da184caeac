package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 支付卡: one payment card from PaymentApi.getPaymentList.
 */
public class PaymentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String payType;
    public String bankCode;
    public String bankName;
    public String cardNo;
    public String accountName;

    /**
     * Bank name and the last four digits of the card, e.g. "Bank (1234)".
     */
    public String getDisplayName() {
        String tail = cardNo == null ? "" : cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
        return (bankName == null ? "" : bankName) + (tail.length() > 0 ? " (" + tail + ")" : "");
    }
}
