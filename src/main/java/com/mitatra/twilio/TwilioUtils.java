package com.mitatra.twilio;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

public class TwilioUtils {
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
		// Various Methods and Variables to
		// to implement Proximity Sensor

		private int field = 0x00000020;      

		public TwilioUtils(Activity mActivity) {
			try {
				// Reads the proximity wake-lock level by reflection. If that fails, the initial
				// value is kept.
				field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
			} catch (Throwable ignored) {
			}
						
			powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(field, mActivity.getLocalClassName());
		}
		
		/***********************************************
		 * Activates the use of Proximity Sensor when the call is connected.
		 *********************************************/

		public void enableProximitySensor() {
			// The lock is reference-counted by default, so repeat acquires are skipped and one
			// release is enough.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}

		/***********************************************
		 * Deactivates the use of Proximity Sensor when the call is ended.
		 *********************************************/

		public void disableProximitySensor() {
			// Releasing a lock that is not held throws, hence the check.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
