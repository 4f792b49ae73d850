package com.garrovo.uuaid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private Global_data m_Globaldata;
	@Override
	public void onReceive(Context context, Intent intent) { 
		 ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
		 (Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mobNetInfo = connectivityManager
		 .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		 NetworkInfo wifiNetInfo = connectivityManager
		 .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		 m_Globaldata = ((Global_data)context.getApplicationContext());
		// Offline only when neither mobile nor Wi-Fi is connected; either one alone sets the
		// network flag to 1 and the run flag to true.
		// A device without a mobile or a Wi-Fi radio has no info for it (null): that one counts as not connected.
		if((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())){
			m_Globaldata.setM_isNetwork(0);
			m_Globaldata.setRun(false);
			
		
		}else{
			m_Globaldata.setM_isNetwork(1);
			m_Globaldata.setRun(true);
		}
	 
	}
}
