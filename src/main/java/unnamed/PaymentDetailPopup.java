package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PaymentData;

/**
 * Bottom popup to confirm a payment: amount, the chosen card and the pay password. Confirm
 * hands the coupon to LuckyPacketPresenter.confirmPacket (disburse, then transfer).
 */
public class PaymentDetailPopup extends PopupWindow {

    public interface Callback {
        void onDataCallBack(JsonMap m);

        void onWithdrawDataCallBack(JsonMap m);

        void onClose(JsonMap result);
    }

    public Context context;
    public Callback callback;
    public boolean withdraw;
    public View contentView;
    public TextView amountView;
    public TextView cardView;
    public EditText passwordInput;
    public TextView confirmButton;
    public LuckyPacketPresenter presenter;

    public String transferType;
    public String amount;
    public String fee;
    public String balance;
    public String feeMode;
    public PaymentData payment;
    public Coupon coupon;
    public String remark;
    public String extra;

    public PaymentDetailPopup(Context context, Callback callback, boolean withdraw) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.withdraw = withdraw;
        presenter = new LuckyPacketPresenter(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_payment_detail, null);
        amountView = (TextView) contentView.findViewById(R.id.pay_detail_amount);
        cardView = (TextView) contentView.findViewById(R.id.pay_detail_card);
        passwordInput = (EditText) contentView.findViewById(R.id.pay_detail_password);
        confirmButton = (TextView) contentView.findViewById(R.id.pay_detail_confirm);
        ImageView closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.AnimBottom);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (PaymentDetailPopup.this.callback != null) {
                    PaymentDetailPopup.this.callback.onClose(null);
                }
            }
        });
    }

    public void bind(String transferType, String amount, String fee, String balance, String feeMode,
                     PaymentData payment, Coupon coupon, String remark, String extra) {
        this.transferType = transferType;
        this.amount = amount;
        this.fee = fee;
        this.balance = balance;
        this.feeMode = feeMode;
        this.payment = payment;
        this.coupon = coupon;
        this.remark = remark;
        this.extra = extra;
        // Before disburse the coupon holds only the form's money; amount comes with the order.
        String shown = !TextUtils.isEmpty(amount) ? amount : coupon != null && coupon.money != null ? coupon.money : "";
        amountView.setText(shown + context.getString(R.string.luckypacket_yuan));
        if (payment != null) {
            cardView.setText(payment.getDisplayName());
        } else if (Coupon.TRANSFER_COMPANY.equals(transferType)) {
            cardView.setText(R.string.transfer_type_company);
        } else {
            cardView.setText(R.string.no_payment);
        }
    }

    private void confirm() {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.payment_input_password, Toast.LENGTH_SHORT).show();
            return;
        }
        if (coupon == null) {
            Toast.makeText(context, R.string.parameter_error, Toast.LENGTH_SHORT).show();
            return;
        }
        coupon.transferType = transferType;
        String payType = payment != null ? payment.payType : "";
        dismiss();
        presenter.confirmPacket(coupon, payType, password);
    }
}
