/*
 * Picks which receivers of a chat message get an urge, then sends it. receivers holds the full
 * list from the Intent. selectedList holds the rows the list shows, narrowed by search.
 * selectedMap holds the ticked receivers keyed by id. The ContactAdapter shares both selectedList
 * and selectedMap, so every change is followed by notifyDataSetChanged. Confirm opens an
 * ActionSheet of enabled urge types, and sendUrge sends the ticked ids. The ticked receivers come
 * back on success. A side letter bar scrolls the list and flashes the touched letter in a floating
 * overlay window, which onDestroy removes.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.SideIndexBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.ActionSheet;
import unnamed.ApiResult;
import unnamed.AppUser;
import unnamed.ConfigConstants;
import unnamed.ContactAdapter;
import unnamed.ImData;
import unnamed.OnItemClickListener;
import unnamed.ResultToaster;
import unnamed.ScreenUtils;
import unnamed.StringUtil2;
import unnamed.UrgeCallback;
import unnamed.UserSession;

public class MsgUrgeV2Activity extends BaseActivity implements SideIndexBar.OnTouchingLetterChangedListener {
	
	public TitleView titleView;
	public SearchBar searchBar;
	public ListView listView;
	public SideIndexBar sideIndexBar;
	public TextView overlayView;
	public TextView selectButton;
	public TextView confirmButton;
	
	public ResultToaster toaster;
	
	/**
	 * The full list from the "receiver" extra; search reads it but never changes it.
	 */
	public ArrayList<String[]> receivers;
	/**
	 * The adapter's backing rows: every receiver at start, then the latest search results.
	 */
	public ArrayList<String[]> selectedList = new ArrayList<String[]>();
	public ContactAdapter adapter;
	
	/**
	 * Ticked receivers keyed by id, so a repeated id counts once. Select-all compares this size
	 * with the number of distinct receiver ids.
	 */
	public Map<String, String[]> selectedMap = new HashMap<String, String[]>();
	public ActionSheet typePopup;
	public String[] urgeTypes;
	
	public SIXmppMessage message;
	
	public boolean isGroup = false;
	
	/**
	 * Used only to hide the letter overlay after a delay; hideTask is the single posted runnable,
	 * so it can be cancelled.
	 */
	public Handler handler;
	public HideOverlayTask hideTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toaster =new ResultToaster(this);
		initContentView();
		initViews();
		setValues();
	}

	public void initContentView() {
		setContentView(R.layout.app_im_message_urgev2);
	}
	
	@SuppressLint("InflateParams")
	public void initViews() {
		
		titleView = (TitleView)findViewById(R.id.title);
		titleView.setMargins(0, 0, 0, 0);
		
		listView = (ListView)this.findViewById(R.id.LV);
		sideIndexBar = (SideIndexBar)findViewById(R.id.MLLV);
		sideIndexBar.setNavigationBarHeight(ScreenUtils.getNavigationBarHeight(MsgUrgeV2Activity.this));
		sideIndexBar.setOnTouchingLetterChangedListener(this);
		
		overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlayView.setVisibility(View.INVISIBLE);
		// The overlay is its own translucent window that cannot take focus or touches, so it
		// floats over the list without blocking it. If adding it fails, the error is logged and
		// the screen carries on.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(overlayView, lp);
        } catch (Exception e) {
            Log.exception(e);
        }
		
		searchBar = (SearchBar)findViewById(R.id.search_bar);
		searchBar.editText.setHint(R.string.search_memo2);
		// Clearing and searching both rerun doSearch; with empty text that restores every
		// receiver.
		searchBar.searchListener = new SearchBar.OnSearchListener() {

			@Override
			public void clear() {
				clearSearch();
			}

			@Override
			public void search() {
				doSearch();
			}
		};
		
		selectButton = (TextView)findViewById(R.id.select);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles select-all. If every distinct id is ticked, all are cleared. Otherwise
				// every receiver is ticked, including rows hidden by the current search.
				if(selectedMap.size()==distinctReceiverCount()){
					selectedMap.clear();
					selectButton.setText(R.string.urge_select_all);
				} else {
					for(String[] receiver: receivers){
						selectedMap.put(receiver[0], receiver);
					}
					selectButton.setText(R.string.urge_unselect_all);
				}
				adapter.notifyDataSetChanged();
				refreshCount();
			}
		});
		
		confirmButton = (TextView)findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedMap.size()==0){
					toastToMessage(R.string.urge_please_select_receiver);
				} else {
					if(typePopup!=null && !typePopup.isShowing()){
						// Shown at the bottom center once at least one receiver is ticked.
						typePopup.showAtLocation(findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		});
		
		typePopup = new ActionSheet(MsgUrgeV2Activity.this);
		typePopup.setTitle(R.string.urge_please_select_type);
		// Only enabled types get an item. Each item passes its index (0 for SMS, 1 for call) into
		// urgeTypes.
		if(ConfigConstants.URGE_SMS_ENABLED){
			typePopup.addItem(R.string.urge_type_sms, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendUrge(0);
					typePopup.dismiss();
				}
			},false);
		}
		if(ConfigConstants.URGE_CALL_ENABLED){
			typePopup.addItem(R.string.urge_type_call, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendUrge(1);
					typePopup.dismiss();
				}
			},false);
		}
		
		handler = new Handler();
		hideTask = new HideOverlayTask();
	}

	private void doSearch() {
		showProgressDialog(R.string.wait, false);
		// Filtering runs on a worker thread; selectedList, the adapter and the index bar change
		// only inside runOnUiThread.
		new Thread(){
			@Override
			public void run() {
				String strSearch = searchBar.editText.getText().toString();
				final ArrayList<String[]> results = new ArrayList<String[]>();
				try {
					if(TextUtils.isEmpty(strSearch)){
						results.addAll(receivers);
					} else {
						for(String[] receiver: receivers){
							// Case-sensitive substring match on id or name; for example "nn"
							// matches the name "Ann", but "an" does not.
							if(receiver[0].indexOf(strSearch)>-1||receiver[1].indexOf(strSearch)>-1){
								results.add(receiver);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							selectedList.clear();
							selectedList.addAll(results);
							adapter.notifyDataSetChanged();
							// Sections are rebuilt from the filtered rows, so the letter bar
							// offers only letters that are present.
							sideIndexBar.setSections(adapter.getSections());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even if the update throws, so the progress dialog never stays
							// up.
							hideProgressDialog();
						}
					}
				});
				
			}
		}.start();
	}

	private void clearSearch() {
		doSearch();
	}
	
	public void setValues() {
		urgeTypes = getResources().getStringArray(R.array.urge_type);
		if(!getIntent().hasExtra("receiver")){
			super.toastToMessage(R.string.no_urge_receiver);
			finish();
			return;
		}
		
		receivers = (ArrayList<String[]>) getIntent().getSerializableExtra("receiver");
		if(receivers.size()==0){
			super.toastToMessage(R.string.no_urge_receiver);
			finish();
		} else if(receivers.size()==1){
			searchBar.setVisibility(View.GONE);
		}
		
		// Every receiver starts out both shown and ticked.
		for(String[] receiver: receivers){
			selectedList.add(receiver);
			selectedMap.put(receiver[0], receiver);
		}
		adapter = new ContactAdapter(MsgUrgeV2Activity.this,selectedList,selectedMap);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		sideIndexBar.setSections(adapter.getSections());
		adapter.onItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// position indexes the visible rows in selectedList, not receivers, so the lookup
				// stays correct while a search is active.
				String[] receiver = selectedList.get(position);
				if(selectedMap.containsKey(receiver[0])){
					selectedMap.remove(receiver[0]);
				} else {
					selectedMap.put(receiver[0], receiver);
				}
				// Keeps the select button label in step with whether every distinct id is ticked.
				if(selectedMap.size()==distinctReceiverCount()){
					selectButton.setText(R.string.urge_unselect_all);
				}else{
					selectButton.setText(R.string.urge_select_all);
				}
				refreshCount();
			}
		};
		
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		message=(SIXmppMessage)getIntent().getSerializableExtra("msg");
		refreshCount();
	}

	private void refreshCount(){
		// The confirm label carries the ticked count, which is the map size and so counts distinct
		// ids.
		confirmButton.setText(getString(R.string.urge_confirm,selectedMap.size()));
	}

	/**
	 * Counts distinct ids, because a repeated id takes one map slot. For example, ids a, b, a give
	 * 2, which the map size can reach when all are ticked.
	 */
	private int distinctReceiverCount(){
		Set<String> ids = new HashSet<String>();
		for(String[] receiver: receivers){
			ids.add(receiver[0]);
		}
		return ids.size();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {// back
			finish();
		} 
	}

	private void sendUrge(final int urgeType){
		if(selectedMap.size()==0){
			super.toastToMessage(R.string.no_urge_receiver);
			return;
		}
		
		//prepare receivers
		int i=0;
		StringBuffer idString = new StringBuffer();
		// Ids come from the map keys, so their order follows HashMap iteration rather than list
		// order; they are joined with commas.
		Set<String> receiverIds = selectedMap.keySet();
		for(Iterator<String> it=receiverIds.iterator();it.hasNext();i++){
			if(i>0){
				idString.append(",");
			}
			idString.append(it.next());
		}
		final String receiverId = idString.toString();
		
		//show dialog and send the request
		showProgressDialog(R.string.wait,false);
		MsgManager.getInstance().urgent_notify(getPackageName(),message.id, 
				AppUser.getSenderName(message, ImData.getInstance().getUserManager(), isGroup)
				,urgeTypes[urgeType],
				UserSession.getInstance().getAccount(),
				receiverId, 
				MyApplication.getInstance().threadMap.getEnterCode(), 
				isGroup,new UrgeCallback() {
					
					@Override
					public void finish(final ApiResult result) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								hideProgressDialog();
								toaster.toastResult(getString(R.string.urge2), result);
								if("0".equals(result.getStatus())){//success
									Intent intent=getIntent();
									// Returns one entry per ticked id under "receivers", replacing
									// the list the caller sent in.
									ArrayList<String[]>receivers = new ArrayList<String[]>();
									receivers.addAll(selectedMap.values());
									intent.putExtra("receivers", receivers);
									setResult(Activity.RESULT_OK, intent);
									MsgUrgeV2Activity.this.finish();
								} 
							}
						});
					}
				});
	}
	
	public class HideOverlayTask implements Runnable{

		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onTouchingLetterChanged(String s, int position) {
		// Scrolls to the letter, shows it in the overlay, and restarts the 1500 ms hide timer.
		// Removing the pending task first keeps the letter visible until 1.5 s after the last
		// change.
		adapter.scrollToLetter(s);
		overlayView.setText(s);
		overlayView.setVisibility(View.VISIBLE);
		
		handler.removeCallbacks(hideTask);
		handler.postDelayed(hideTask, 1500);
	}
	
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(overlayView!=null){
            try {
                // Removes the overlay window that initViews added; a failure, such as when the add
                // had failed, is only logged.
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(overlayView);
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }
	
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with search text clears the text and consumes the key; only a back with an
            // empty field leaves the screen.
            if(!StringUtil2.isEmpty(searchBar.editText.getText().toString())){
                searchBar.editText.setText("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
