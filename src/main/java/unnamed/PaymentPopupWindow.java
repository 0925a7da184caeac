/*
 * Shows a full-screen bottom popup listing payment options for a Coupon and routes the chosen
 * option to the next step. show2 has to run first: it stores the Coupon, fills the list adapter
 * and, when payType is "1", loads payment accounts on a background thread into paymentList. A
 * tapped row is recognised by its label. The Alipay row confirms the Coupon directly, while the
 * personal and company rows go through openPayment. openPayment opens a Weex page, a
 * PaymentDetailPopup, or a SelectionPopup whose choice leads on to a PaymentDetailPopup.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.PaymentData;
import com.ralreno.oncon.weex.WeexSDK;

import java.util.ArrayList;

public class PaymentPopupWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	public Context context;
	public View contentView;
	public LuckyPacketPresenter paymentHelper;
	public ArrayList<PaymentData> paymentList;
	public int selectedIndex = 0;
	public ImageView closeButton;
	public ListView listView;
	public ArrayList<TransferType> cards;
	public PaymentAdapter adapter;
	public Coupon transfer;

	public String payType;
	public SelectionPopup selectionPopup;

	/**
	 * The progress dialog, toasts and child popups all cast context to BaseActivity, so the popup
	 * must be created with one.
	 */
	public PaymentPopupWindow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.bottom_payment_popwindow, null);
		closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
		// Context.getDrawable exists only from API 21, so older devices keep the image set in the
		// layout.
		if (Build.VERSION.SDK_INT >= 21) {
			closeButton.setImageDrawable(context.getDrawable(R.drawable.pay_popup_close));
		}
		listView = (ListView) contentView.findViewById(R.id.pay_payment_lv);
		setContentView(contentView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// Making both the window and its content focusable lets the key listener below receive the
		// back key.
		setFocusable(true);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(null);
		paymentHelper = new LuckyPacketPresenter(context);
		listView.setOnItemClickListener(this);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		selectionPopup = buildPaymentChoicePopup();
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int key, KeyEvent event) {
				// Back dismisses the popup but returns false, so the event is not reported as
				// consumed.
				if (KeyEvent.KEYCODE_BACK == key) {
					dismiss();
				}
				return false;
			}
		});
	}

	///此界面第个条目点击
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Rows are matched by comparing the displayed name with localized strings, so adapter
		// labels must equal those resources exactly. Any other label does nothing, and the popup
		// stays open.
		TextView title = view.findViewById(R.id.pay_payment_card_name);
		String cardName = title.getText().toString();
		if (cardName.equals(context.getString(R.string.transfer_type_personal))) {
			openPayment(Coupon.TRANSFER_PERSONAL);
			dismiss();
		} else if (cardName.equals(context.getString(R.string.transfer_type_company))) {
			openPayment(Coupon.TRANSFER_COMPANY);
			dismiss();
		} else if (cardName.equals(context.getString(R.string.transfer_type_alipay))) {
			// transfer is set by show2. This path skips openPayment and confirms straight away
			// with two empty strings.
			transfer.payChannel = Coupon.CHANNEL_ALIPAY;
			paymentHelper.confirmPacket(transfer, "", "");
			dismiss();
		}

	}

	/**
	 * Builds a new adapter on every call; accountId is used only when payType is "1".
	 */
	public void show2(ArrayList<TransferType> cards, String accountId, String payType, Coupon packet){
		this.cards = cards;
		this.payType = payType;
		adapter = new PaymentAdapter(context, cards);
		transfer = packet;
		adapter.setPayType(payType);
		listView.setAdapter(adapter);

		// loadPaymentList hides this dialog once the request returns, on success and on failure.
		if ("1".equals(payType)) {
			((BaseActivity) context).showProgressDialog(R.string.wait, false);
			loadPaymentList(accountId, "");
		}

	}

	public void refresh(ArrayList<TransferType> cards, String payType){
		// Before show2 there is no adapter, so the call does nothing and the new cards are not
		// stored.
		if (this.adapter != null){
			this.cards = cards;
			this.payType = payType;
			this.adapter.setPayType(payType);
			this.adapter.setData(cards);
		}
	}

	@NonNull
	private SelectionPopup buildPaymentChoicePopup() {
		return new SelectionPopup(context);
	}

	private void loadPaymentList(final String accountId,
			final String bankCode) {
		// The network call runs off the UI thread, and every dialog and toast change is posted
		// back with runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				PaymentApi api = new PaymentApi(getContext(
						PaymentPopupWindow.this));
				final ApiResult result = api.getPaymentList(accountId, bankCode);
				if (result.isSuccess()) {
					((BaseActivity) getContext(PaymentPopupWindow.this))
							.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try { // 此处捕获异常
										((BaseActivity) getContext(PaymentPopupWindow.this))
												.hideProgressDialog();
										ArrayList<PaymentData> list = (ArrayList<PaymentData>) result
												.getData();
										// paymentList is replaced only by a non-empty result. An
										// empty or null list keeps the previous value, null at
										// first, and shows parameter_error.
										if (list != null
												&& list.size() > 0) {
											paymentList = list;
										} else {
											((BaseActivity) getContext(PaymentPopupWindow.this)).toastToMessage(R.string.parameter_error);
										}
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});

				} else {
					((BaseActivity) getContext(PaymentPopupWindow.this))
							.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((BaseActivity) getContext(PaymentPopupWindow.this)).hideProgressDialog();
							((BaseActivity) getContext(PaymentPopupWindow.this)).toastToMessage(result.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Gives the anonymous classes below access to the outer popup's context.
	 */
	private static Context getContext(PaymentPopupWindow paymentPopwindow) {
		return paymentPopwindow.context;
	}


	///第一个条目中一级选项的点击页面
	private void openPayment(final String at) {
		// With payType "0", each option opens the Weex payment page and nothing else.
		if ("0".equals(payType)){
			WeexSDK.getInstance().openWeexActivity(ConfigConstants.WEEX_PAYMENT_PAGE);
			return;
		}
		// The company path binds transfer.amount with no PaymentData and leaves the Coupon's
		// channel and transfer type unchanged.
		if (Coupon.TRANSFER_COMPANY.equals(at)) {
			PaymentDetailPopup paymentDetailPopup = new PaymentDetailPopup(context, new PaymentDetailPopup.Callback() {
				@Override
				public void onDataCallBack(JsonMap m) {
				}
				@Override
				public void onWithdrawDataCallBack(JsonMap m){

				}
				@Override
				public void onClose(JsonMap result) {
				}
			}, false);
			paymentDetailPopup.bind(at, transfer.amount, "", "", "0", null, transfer, "",
					"");
			if (!paymentDetailPopup.isShowing()) {
				paymentDetailPopup
						.showAtLocation((View) ((BaseActivity) context).findViewById(R.id.topLayout),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else {
			// The listener is replaced on each call, so it captures the current at. It hands
			// selectedIndex and paymentList to the popup and writes the user's choice back into
			// them.
			selectionPopup
					.setListener(new SelectionPopup.Listener() {

						@Override
						public int getSelectedIndex() {
							return selectedIndex;
						}

						@Override
						public ArrayList<PaymentData> getPaymentList() {
							return paymentList;
						}

						@Override
						public void onSelected(
								int position,
								ArrayList<PaymentData> datas) {
							selectedIndex = position;
							paymentList = datas;
							// The bank channel and the transfer type are written onto the shared
							// Coupon before the detail popup is bound to it.
							transfer.payChannel = Coupon.CHANNEL_BANK;
							transfer.transferType = at;
							PaymentDetailPopup paymentDetailPopup = new PaymentDetailPopup(getContext(PaymentPopupWindow.this), new PaymentDetailPopup.Callback() {
								@Override
								public void onDataCallBack(JsonMap m) {

								}
								@Override
								public void onWithdrawDataCallBack(JsonMap m){

								}
								@Override
								public void onClose(JsonMap result) {

								}
							}, false);
							// Example: with three accounts loaded and position 2, the third
							// PaymentData is bound; with none loaded, a no_payment toast appears
							// instead.
							if (paymentList != null && paymentList.size() > 0) {
								paymentDetailPopup.bind(at, transfer.amount, "", "", "0", paymentList.get(selectedIndex), transfer, "", "");
							}else {
								Toast.makeText(getContext(PaymentPopupWindow.this),getContext(PaymentPopupWindow.this).getResources().getString(R.string.no_payment),Toast.LENGTH_SHORT).show();
							}
							if (!paymentDetailPopup.isShowing()) {
								paymentDetailPopup.showAtLocation((View) ((BaseActivity) getContext(PaymentPopupWindow.this)).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}
					});
			if (null != selectionPopup && !selectionPopup.isShowing()){
				selectionPopup.showAtLocation((View) ((BaseActivity)context).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
			}
		}
	}
}
