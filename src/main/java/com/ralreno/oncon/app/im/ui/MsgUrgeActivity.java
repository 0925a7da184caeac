/*
 * Lets the user send an urge notification about one chat message to every receiver passed in
 * through the "receiver" Intent extra. setValues joins the receivers' names for display and their
 * ids into one comma list, and shows a count for groups. A dialog of radio buttons sets
 * selectedType, which picks the value sent from urgeTypes. The right title button passes that
 * value and the id list to MsgManager.urgent_notify. A "0" status returns RESULT_OK with the
 * receivers and closes the screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AppUser;
import unnamed.ApiResult;
import unnamed.ConfigConstants;
import unnamed.ImData;
import unnamed.ResultToaster;
import unnamed.UrgeCallback;
import unnamed.UserSession;

public class MsgUrgeActivity extends BaseActivity {
	
	public TitleView titleView;
	public TextView memberView;
	public TextView countView;
	public TextView typeView;
	
	/**
	 * Parallel arrays loaded from resources in setValues and indexed by selectedType: urgeTypes
	 * holds the value sent to the server and urgeTypeNames holds the label shown in typeView.
	 */
	public String[] urgeTypes;
	public String[] urgeTypeNames;
	
	/**
	 * Index into both urgeTypes and urgeTypeNames. 0 is the SMS choice and 1 the call choice. It
	 * starts at 0, or at 1 when SMS urging is disabled, until a radio is clicked.
	 */
	public int selectedType;
	public AlertDialog typeDialog;
	public View dialogView;
	public RadioButton callRadio,smsRadio;
	
	/**
	 * Each entry holds a receiver id at [0] and a display name at [1].
	 */
	public ArrayList<String[]> receivers;
	/**
	 * Receiver ids joined by commas, built once in setValues and sent unchanged on every send.
	 */
	public String receiverIds;
	
	public SIXmppMessage message;
	public boolean isGroup = false;
	
	public ResultToaster toaster;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toaster =new ResultToaster(this);
		// initViews must run before setValues, because setValues writes into memberView and
		// countView.
		initContentView();
		initViews();
		setListeners();
		setValues();
	}

	public void initContentView() {
		setContentView(R.layout.app_im_message_urge);
	}
	
	@SuppressLint("InflateParams")
	public void initViews() {
		
		titleView=(TitleView)findViewById(R.id.title);
		titleView.setMargins(0, 0, 0, 0);
		
		countView = (TextView)findViewById(R.id.count);
		typeView = (TextView)findViewById(R.id.noti_type);
		memberView = (TextView)findViewById(R.id.mem);
		// Inflated once; the same view becomes the dialog's content each time the type row is
		// clicked.
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_urgetype, null);
		smsRadio = ((RadioButton)dialogView.findViewById(R.id.checka));
		// With SMS urging disabled, the SMS radio is hidden and the call choice is preselected, so
		// a send without opening the dialog still uses index 1.
		if(ConfigConstants.URGE_SMS_ENABLED){
			smsRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedType = 0;
					typeView.setText(urgeTypeNames[0]);
					// Unchecks the other radio so the dialog shows only the current choice the
					// next time it opens.
					callRadio.setChecked(false);
					typeDialog.dismiss();
				}
			});
		} else {
			smsRadio.setVisibility(View.GONE);
			selectedType = 1;
			typeView.setText(R.string.urge_type_call);
		}
		
		callRadio = ((RadioButton)dialogView.findViewById(R.id.checkb));
		
		if(ConfigConstants.URGE_CALL_ENABLED){
			callRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedType = 1;
					typeView.setText(urgeTypeNames[1]);
					smsRadio.setChecked(false);
					typeDialog.dismiss();
				}
			});
		} else {
			callRadio.setVisibility(View.GONE);
		}
		
		// Created with no content; onClick sets dialogView as its content after show().
		typeDialog = new AlertDialog.Builder(this).create();
	}

	private void setListeners() {
	}

	public void setValues() {
		urgeTypes = getResources().getStringArray(R.array.urge_type);
		urgeTypeNames = getResources().getStringArray(R.array.urge_type_name);
		
		// Without the extra there is nothing to urge, so the screen closes after a toast.
		if(!getIntent().hasExtra("receiver")){
			super.toastToMessage(R.string.no_urge_receiver);
			finish();
			return;
		}
		
		receivers = (ArrayList<String[]>) getIntent().getSerializableExtra("receiver");
		if(receivers.size()==0){
			super.toastToMessage(R.string.no_urge_receiver);
			finish();
		}
		
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		message=(SIXmppMessage)getIntent().getSerializableExtra("msg");
		// Names are joined with the ideographic comma U+3001 and ids with ",". For example,
		// [["a","Ann"],["b","Bo"]] gives "Ann、Bo" and "a,b".
		StringBuffer nameString = new StringBuffer();
		StringBuffer idString = new StringBuffer();
		for(int i=0;i<receivers.size();i++){
			if(i==0){
				nameString.append(receivers.get(i)[1]);
				idString.append(receivers.get(i)[0]);
			} else {
				nameString.append("\u3001"+receivers.get(i)[1]);
				idString.append(","+receivers.get(i)[0]);
			}
		}
		memberView.setText(nameString.toString());
		receiverIds = idString.toString();
		
		// The count row is shown only for group messages, with a singular string when there is
		// exactly one receiver.
		if(isGroup){
			countView.setVisibility(View.VISIBLE);
			if(receivers.size()==1){
				countView.setText(getString(R.string.app_im_remind_1member,""+receivers.size()));
			} else {
				countView.setText(getString(R.string.app_im_remind_members,""+receivers.size()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {// back
			finish();
		} else if (id == R.id.common_title_TV_right) {//send
			//show dialog and send the request
			showProgressDialog(R.string.wait,false);
			// The sender name is resolved per chat type; the callback switches to the UI thread
			// before it touches the progress dialog or finishes the activity.
			MsgManager.getInstance().urgent_notify(getPackageName(),message.id, 
					AppUser.getSenderName(message, ImData.getInstance().getUserManager(), isGroup)
					,urgeTypes[selectedType],
					UserSession.getInstance().getAccount(),
					receiverIds, 
					MyApplication.getInstance().threadMap.getEnterCode(), 
					isGroup,new UrgeCallback() {
						
						@Override
						public void finish(final ApiResult result) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									hideProgressDialog();
									toaster.toastResult(getString(R.string.urge2), result);
									// Only status "0" closes the screen and returns the original
									// Intent with the receivers under "receivers". Any other
									// status leaves the screen open after the toast.
									if("0".equals(result.getStatus())){//success
										Intent intent=getIntent();
										intent.putExtra("receivers", receivers);
										setResult(Activity.RESULT_OK, intent);
										MsgUrgeActivity.this.finish();
									} 
								}
							});
						}
					});
		}else if(id == R.id.noti_type){
			if (!typeDialog.isShowing()) {
				typeDialog.show();
				// Set after show() so dialogView replaces the dialog's default content.
				typeDialog.setContentView(dialogView);
				Window window = typeDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();

				// The dialog is pinned left with an x offset equal to the margin, and its width
				// loses two margins, so it sits centered. For example, screenWidth 1080 and a
				// 120px margin give width 840 with 120px left on each side.
				int leftRightMarginPX = getResources().getDimensionPixelSize(R.dimen.dp40);

				window.setGravity(Gravity.CENTER|Gravity.LEFT);
				lp.x = leftRightMarginPX;
				lp.width = screenWidth - leftRightMarginPX - leftRightMarginPX;
				window.setAttributes(lp);
			}
		}
	}

}
