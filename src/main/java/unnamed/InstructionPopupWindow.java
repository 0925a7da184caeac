/*
 * A full-width bottom popup that setData fills from a PayInstruction and a Coupon. The confirm
 * button closes the popup. It then stops if no coupon is set or the presenter already has a check
 * pending. Otherwise it marks the presenter pending, shows a wait dialog and starts UserStatusTask
 * with the coupon. The close button only dismisses.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * Bottom popup with the payment instruction for a packet about to be paid. Going on checks the
 * user's payment status (UserStatusTask), which opens the choice of payment ways.
 */
public class InstructionPopupWindow extends PopupWindow {
    public Context context;
    public View contentView;
    public TextView titleView;
    public TextView contentTextView;
    public TextView amountView;
    public TextView confirmButton;
    public LuckyPacketPresenter presenter;
    public PayInstruction instruction;
    public Coupon coupon;

    public InstructionPopupWindow(Context context) {
        super(context);
        this.context = context;
        // This presenter runs the status check and holds the pending flag tested on confirm.
        presenter = new LuckyPacketPresenter(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_pay_instruction, null);
        titleView = (TextView) contentView.findViewById(R.id.instruction_title);
        contentTextView = (TextView) contentView.findViewById(R.id.instruction_content);
        amountView = (TextView) contentView.findViewById(R.id.instruction_amount);
        confirmButton = (TextView) contentView.findViewById(R.id.instruction_confirm);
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
                dismiss();
                // The pending flag keeps a second tap from starting another check while one is in
                // progress. Without a coupon there is nothing to check.
                if (coupon == null || presenter.loadingPending.get()) {
                    return;
                }
                // Set before the task starts, so a quick second tap already sees it.
                presenter.loadingPending.set(true);
                presenter.showProgressDialog(R.string.wait, false);
                presenter.new UserStatusTask(false).execute(coupon);
            }
        });
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key events and the back key can dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
    }

    public void setData(PayInstruction instruction, Coupon coupon) {
        this.instruction = instruction;
        this.coupon = coupon;
        // A null instruction leaves the previous title and text on screen.
        if (instruction != null) {
            titleView.setText(instruction.title == null ? "" : instruction.title);
            contentTextView.setText(instruction.content == null ? "" : instruction.content);
        }
        // The amount prefers money, then amount. For example, money null and amount "5" shows "5"
        // followed by the yuan suffix. A null coupon shows only the suffix.
        String money = coupon == null ? "" : coupon.money != null ? coupon.money : coupon.amount;
        amountView.setText((money == null ? "" : money) + context.getString(R.string.luckypacket_yuan));
    }
}
