package com.mitatra.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitatra.utils.AppConstants;
import com.mitatra.utils.DeviceUtils;

public class GPSBroadcastReceiver extends BroadcastReceiver implements AppConstants{
	
	public GPSBroadcastReceiver() {
		
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
			
		// Relays every received intent as the app-level GpsStatusChangingBroadcast, then also
		// hands the relayed intent to sendOreoBroadcast.
		final Intent intent1 = new Intent();
		intent1.setAction("com.mitatra.passenger.GpsStatusChangingBroadcast");
		context.sendBroadcast(intent1);
		DeviceUtils.sendOreoBroadcast(context,intent1);
	}

}
