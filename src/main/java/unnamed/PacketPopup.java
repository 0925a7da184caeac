/*
 * Popup offering to open a packet. The constructor builds the view and a presenter, setCoupon
 * fills in the sender and wishing, and Open hands the stored coupon to
 * LuckyPacketPresenter.receivePacket. Without a prior setCoupon, Open only closes the popup.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

/**
 * The "open" popup of a packet that can still be taken: sender and wishing; Open receives it.
 */
public class PacketPopup extends PopupWindow {
    public BaseActivity activity;
    public View contentView;
    public TextView senderView;
    public TextView wishingView;
    public TextView openButton;
    public LuckyPacketPresenter presenter;
    public Coupon coupon;

    public PacketPopup(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        presenter = new LuckyPacketPresenter(activity);
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_packet_open, null);
        senderView = (TextView) contentView.findViewById(R.id.packet_sender);
        wishingView = (TextView) contentView.findViewById(R.id.packet_wishing);
        openButton = (TextView) contentView.findViewById(R.id.packet_open);
        ImageView closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then receives; with no coupon set, the tap only closes the
                // popup.
                dismiss();
                if (coupon != null) {
                    presenter.receivePacket(coupon);
                }
            }
        });
        // Spans the full width, wraps its content's height, and is focusable so it takes focus
        // while shown.
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
    }

    /**
     * The coupon must not be null, because its fields are read at once. The sender shown prefers
     * the mobile over the id and is resolved to a display name when the lookup gives one; a lookup
     * failure keeps the raw value.
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
        String sender = !TextUtils.isEmpty(coupon.senderMobile) ? coupon.senderMobile : coupon.sender;
        String name = sender;
        try {
            String display = ImData.getInstance().getUserManager().getDisplayName(sender);
            if (!TextUtils.isEmpty(display)) {
                name = display;
            }
        } catch (Throwable e) {
            // keep the id
        }
        // A null sender prints as empty inside the luckypacket_sender string.
        senderView.setText(activity.getString(R.string.luckypacket_sender, name == null ? "" : name));
        wishingView.setText(coupon.wishing == null ? "" : coupon.wishing);
    }
}
