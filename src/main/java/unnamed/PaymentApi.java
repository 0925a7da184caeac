// Stand-in for the payment (billing) service of lucky packets and transfers: answers unpaid.
package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;

/**
 * Stand-in for the payment (billing) service behind lucky packets and transfers: pay instruction,
 * the user's payment status, the bound cards and the transfer itself. No payment service can be
 * reached here, so every call answers unpaid: a failed ApiResult with the "payment not
 * available" message. It never throws and never returns null, as its callers expect.
 */
public class PaymentApi {
    public Context context;

    public PaymentApi(Context context) {
        this.context = context;
    }

    public ApiResult getPayInstruction(String accountNo) {
        return unpaid();
    }

    public ApiResult getUserStatus(String accountNo) {
        return unpaid();
    }

    public ApiResult getPaymentList(String accountId, String bankCode) {
        return unpaid();
    }

    public ApiResult transfer(String transferType, String amount, String payType, String payPassword,
                              String orderNo, String remark) {
        return unpaid();
    }

    private ApiResult unpaid() {
        ApiResult result = new ApiResult();
        result.setStatus("1");
        String message = "";
        try {
            message = context.getString(R.string.payment_unpaid);
        } catch (Throwable e) {
            // no resources: empty message
        }
        result.setMessage(message);
        return result;
    }
}
