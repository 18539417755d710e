/*
 * Places and ends outgoing voice calls through the Twilio client library and reports their
 * progress to a listener supplied by the caller. createCallDevice must run first. It creates the
 * device from a token and the TwilioUtils helper, which the connection callbacks use to hold a
 * proximity wake lock while a call is connected. connectTwilio stores the listener and opens a
 * connection with Source and Target parameters. The connection's callbacks then report connected,
 * disconnected or failed through that shared listener.
 */
package com.mitatra.twilio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;

import java.util.HashMap;
import java.util.Map;

public class TwilioManager {
	private static final String TAG = "TwilioManager";
	private final Activity activity;

	private Device mDevice;
	private Connection mConnection;

	private TelephonyManager manager;
	private TwilioUtils twilioUtils;
	private TwilioCallStatusListener mConnectionListener;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private int field = 32;

	public TwilioManager(Activity activity) {
		this.activity = activity;
	}

	// creating the Twilio device
	public void createCallDevice(String token) {
		// twilioUtils is set only here, so the wake-lock calls in the connection callbacks need
		// this method to have run.
		mDevice = Twilio.createDevice(token, new DeviceCallListener());
		twilioUtils = new TwilioUtils(activity);
	}

	// conneting caller to device through twilio
	public void connectTwilio(String source, String target, TwilioCallStatusListener listener) {

		// Stored before connecting so the failure branch below and later connection callbacks can
		// reach it; each call replaces the previous listener.
		mConnectionListener = listener;

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("Target", target);
		parameters.put("Source", source);
		// Connect failures, including a device that was never created, are printed, logged and
		// reported to the listener rather than thrown.
		try {
			mConnection = mDevice.connect(parameters, new CallConnectionListener());
		} catch (Exception e) {
			e.printStackTrace();
			mConnection = null;
			if (mConnectionListener != null) {
				mConnectionListener.onConnectionFailed();
			}
		}

		if (mConnection == null) {
			Log.w(TAG, "Failed to create new connection");
		}
	}

	// disconnecting the active call
	public void disconnectTwilio() {
		// With a live connection nothing is reported from here; with none, the listener is told at
		// once with three empty strings.
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		} else if (mConnectionListener != null) {
			mConnectionListener.onCallDisconnectedListener("", "", "");
		}
	}

	// To on/off speaker
	public void speakerStatus(boolean status) {
		// Both branches switch to in-call mode first; only the speakerphone flag differs.
		if (status == false) {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
		} else {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	@Override
	protected void finalize() {
		if (mDevice != null) {
			mDevice.release();
		}
	}

	// requesting audio focus
	public boolean requestAudioFocus(Activity activity) {
		AudioManager mAudioManager;
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Asks for lasting focus on the music stream and returns true only when it is granted. The
		// listener ignores any later focus changes.
		int ret = mAudioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Every device callback does nothing, and receivePresenceEvents returns false to decline
	 * presence events.
	 */
	private class DeviceCallListener implements DeviceListener {
		@Override
		public void onStartListening(Device device) {
		}

		@Override
		public void onStopListening(Device device, int errorCode,
				String errorMessage) {
		}

		@Override
		public boolean receivePresenceEvents(Device device) {
			return false;
		}

		@Override
		public void onPresenceChanged(Device device, PresenceEvent presenceEvent) {
		}

		@Override
		public void onStopListening(Device device) {
		}
	}

	private class CallConnectionListener implements ConnectionListener {
		@Override
		public void onConnecting(final Connection connection) {
			Log.d(TAG, "Connecting...");
		}

		@Override
		public void onConnected(final Connection connection) {
			// The listener's onCallConnecting runs once the connection is connected, not from
			// onConnecting, and the proximity wake lock is then taken.
			if (mConnectionListener != null) {
				mConnectionListener.onCallConnecting();
			}
			twilioUtils.enableProximitySensor();
		}

		@Override
		public void onDisconnected(final Connection connection) {
			try {
				// The wake lock is released first. Nothing reaches the listener when the
				// connection or its parameters are null, and any exception is printed and
				// swallowed.
				twilioUtils.disableProximitySensor();
				if (connection != null && connection.getParameters() != null) {
					Log.d(TAG, "DisConnected..." + connection.getParameters().get("CallSid"));
					String callSid = connection.getParameters().get("CallSid");
					String sourceNumber = connection.getParameters().get("Source");
					String targetNumber = connection.getParameters().get("Target");
					// Drops the last character of CallSid before reporting it. A missing or empty
					// CallSid is reported as an empty string.
					callSid = (callSid == null || callSid.isEmpty()) ? "" : callSid.substring(0, callSid.length() - 1);
					if (mConnectionListener != null) {
						mConnectionListener.onCallDisconnectedListener(callSid, sourceNumber, targetNumber);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onDisconnected(final Connection connection, final int errorCode, final String errorMessage) {
			try {
				Log.d(TAG, "onDisconnected...");
				// An error disconnect is reported as onConnectionFailed; the error code and
				// message are not passed on.
				twilioUtils.disableProximitySensor();
				if (mConnectionListener != null) {
					mConnectionListener.onConnectionFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
		public void onAudioFocusChange(int focusChange) {
		}
	}

	/**
	 * Receives call progress. onCallDisconnectedListener gets the trimmed call sid with the source
	 * and target numbers, or three empty strings when no connection existed.
	 */
	public interface TwilioCallStatusListener {
		public void onCallConnecting();

		public void onCallDisconnectedListener(String callSid, String sourceNumber, String targetNumber);

		public void onConnectionFailed();

	}
}
