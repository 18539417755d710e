/*
 * Declares a broadcast receiver whose onReceive is empty, so every intent delivered to it is
 * ignored.
 */
package com.mitatra.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitatra.utils.AppConstants;

public class SoketMessageBroadCastReciever extends BroadcastReceiver implements AppConstants {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
