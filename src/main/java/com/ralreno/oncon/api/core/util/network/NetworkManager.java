/*
 * Listens for system broadcasts and, once the IM core reports hasInit and ConnectionManager holds
 * a username, reacts to phone-state and network changes. A phone-state change, and every
 * connectivity, Wi-Fi state or network state action, calls wakeupHeartBeat on ConnectionManager
 * whatever the network state. When a network is available ThirdIMCore.registerToken is also tried;
 * otherwise status 1 is reported through notifyStatusChanged.
 */
package com.ralreno.oncon.api.core.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import unnamed.NetworkUtils2;

public class NetworkManager extends BroadcastReceiver{
	public static final String TAG = NetworkManager.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Broadcasts arriving before the IM core has initialised are dropped, including the action
		// log at the end.
		if(!OnconIMCore.getInstance().hasInit()) {
			return;
		}
		
		// A null or empty username also stops all handling, so nothing below runs before a user is
		// set.
		if(TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())) {
			return;
		}
		
		if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {		
			Log.d("IMNetworkManager the phone state change........." + intent.getStringExtra(TelephonyManager.EXTRA_STATE));
			ConnectionManager.getInstance().wakeupHeartBeat();
		}
		else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			if(NetworkUtils2.isNetworkAvailable(context)) {
				Log.d("IMNetworkManager the network is turn on.........");
				ConnectionManager.getInstance().wakeupHeartBeat();
				
				//如果网络连接成功，尝试注册token。
				ThirdIMCore.registerToken(context);
			}
			else {
				Log.d("IMNetworkManager the network is cut off.........");
				ConnectionManager.getInstance().wakeupHeartBeat();
				
				// Loss of connection still wakes the heartbeat first, then reports the status
				// change.
				ConnectionManager.getInstance().notifyStatusChanged(1);	
			}
		}
		
		Log.d("IMNetworkManager action:" + intent.getAction());
		
	}
}
