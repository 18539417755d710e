/*
 * Receives location intents whose latitude, longitude, location_time and ACCURACY extras are
 * numeric strings, and works out the speed since the last accepted fix held in static fields of
 * ApplicationController. Each fix is checked against the stored average speed, a distance floor
 * and an accuracy ceiling, and a CSV line is appended to a log file. Rejected fixes go to
 * sendGPSData and stop there. Accepted fixes become the new last fix and are saved for the filter.
 * While a session is active they are also sent over the socket as a backtick-separated GPS
 * message, saved under the current tour, and broadcast again as a valid driver location.
 */
package com.mitatra.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mitatra.application.ApplicationController;
import com.mitatra.dao.DbHelper;
import com.mitatra.locationemulation.LocationEmulatorUtils;
import com.mitatra.model.TourDetailModel;
import com.mitatra.models.GpsModel;
import com.mitatra.socket.SocketHelper;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.FileUtils;
import com.mitatra.utils.Logger;

public class LocationUpdateBroadcast extends BroadcastReceiver implements AppConstants {

	private Context context;
	private double distance;
	private double timeTaken;

	private double mSpeedLimit = 0;

	private AppPreferenceManager appPreferenceManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.appPreferenceManager = new AppPreferenceManager(
				context.getApplicationContext());
		DbHelper.init(context.getApplicationContext());
		processIntent(intent);
	}

	/**
	 * Builds "GPS`userId`-1`lat`lng`sessionKey"; for example, user 7 at 12.9,77.6 gives
	 * "GPS`7`-1`12.9`77.6`" followed by the key.
	 */
	private String getLatLongSocketDataMsg(String latitude, String longitude,
			Context context) {
		StringBuffer msg = new StringBuffer("GPS");
		msg = msg.append("`" + new AppPreferenceManager(context).getUserId());
		// -1 stands in the place of the tour id
		msg = msg.append("`-1");
		msg = msg.append("`" + latitude);
		msg = msg.append("`" + longitude);
		msg = msg.append("`" + appPreferenceManager.getSessionKey());
		String message = msg.toString();
		// the session key is left out of the log
		Logger.debug(message.substring(0, message.lastIndexOf('`')));
		return message;
	}

	private void processIntent(Intent intent) {
		DbHelper.init(context.getApplicationContext());

		String locationTime = intent.getStringExtra("location_time");
		String lat = intent.getStringExtra("latitude");
		String lng = intent.getStringExtra("longitude");

		// Each of these extras must be present and numeric: Double.valueOf throws
		// NullPointerException on a missing extra and NumberFormatException on non-numeric text.
		Double accuracy = Double.valueOf(intent.getStringExtra("ACCURACY"));
		// The time is parsed as a double and then cut to a long, so "1500.9" becomes 1500
		// milliseconds.
		Long currentLocationTime = Double.valueOf(locationTime).longValue();
		Double currentastLat = Double.valueOf(lat);
		Double currentlastLng = Double.valueOf(lng);

		// A null last time means no fix has been taken yet, so timeTaken stays 0 and the speed
		// below stays 0.
		if (ApplicationController.LAST_LOCATION_TIME == null) {
			timeTaken = 0;
		} else {
			distance = CommonUtils.distFrom(ApplicationController.LAST_LAT,
					ApplicationController.LAST_LNG, currentastLat,
					currentlastLng);
			// The distance is in metres and timeTaken is the gap in milliseconds, scaled down by
			// FAST_FORWARD.
			timeTaken = (currentLocationTime - ApplicationController.LAST_LOCATION_TIME)
					/ LocationEmulatorUtils.FAST_FORWARD;
		}
		double currentSpeed = 0;
		if (timeTaken != 0) {
			// kilometres per hour
			distance = distance / 1000.0d;
			// 3.6E06 is the number of milliseconds in an hour; for example, 50 m in 5000 ms gives
			// 0.05 km / 0.0013889 h = 36 km/h.
			timeTaken = timeTaken / 3.6E06;
			currentSpeed = (distance / timeTaken);
			Logger.debug("timeTaken :" + timeTaken);
			Logger.debug("Distance :" + distance);
			if (ApplicationController.IS_FAKE_LOCATION) {
				// During emulation the speed is divided again by FAST_FORWARD; with the value 1 it
				// is unchanged.
				currentSpeed = currentSpeed / LocationEmulatorUtils.FAST_FORWARD;
			}
			Logger.debug("currentSpeed :" + currentSpeed);
			Logger.debug("Current speed :" + currentSpeed);
		}

		double avgSpeed = GpsModel.getAverageSpeedFromDb();
		boolean isValid = false;
		if (ApplicationController.LAST_LOCATION_TIME != null) {

			// The allowed deviation depends on the speed: SPEED_LIMIT (about 50.7) when slower
			// than the average, 42.25 when faster and above 10 km/h, otherwise 11.83. For example,
			// an average of 30 and a current speed of 36 gives a deviation of 6, which is within
			// 42.25.
			if (avgSpeed - currentSpeed > 0) {
				mSpeedLimit = LocationEmulatorUtils.SPEED_LIMIT;
			} else if (currentSpeed > 10) {
				mSpeedLimit = 42.25;
			} else {
				mSpeedLimit = 11.83;
			}

			// A fix is rejected if it is over 70 km/h, deviates from the average by more than the
			// limit, moved less than 0.028 km (28 m), or reports an accuracy value above 20.
			if (currentSpeed > 70.0
					|| Math.abs(avgSpeed - currentSpeed) > mSpeedLimit
					|| (distance < 0.028)
					|| (accuracy > 20.0)) {
				isValid = false;
			} else {
				isValid = true;
			}
		} else {
			// for first time setting valid values
			ApplicationController.LAST_LOCATION_TIME = currentLocationTime;
			ApplicationController.LAST_LAT = currentastLat;
			ApplicationController.LAST_LNG = currentlastLng;
			sendLocationBroadcast(currentastLat, currentlastLng);
		}
		// The CSV fields are time, lat, lng, accuracy, speed, average, valid, and the whole
		// seconds since the last accepted fix; for the first fix that last field is 0.
		String log = currentLocationTime + "," + currentastLat + ","
				+ currentlastLng + "," + accuracy + "," + currentSpeed + ","
				+ avgSpeed + "," + isValid + ","
				+ (Math.abs(currentLocationTime-ApplicationController.LAST_LOCATION_TIME)/1000);
		FileUtils.writeToFile(log, "/com.taxo", "/location_update_logs.txt");
		GpsModel locationModel = new GpsModel(currentLocationTime, currentastLat,
				currentlastLng, accuracy, currentSpeed, isValid ? 1 : 0);
		Logger.debug("Next Calling Time :" + timeTaken);
		// Rejected fixes with non-zero coordinates are passed to sendGPSData, and the method
		// returns before any of the storing or sending below.
		if (!isValid) {
			if (currentastLat != null && currentlastLng != null
					&& currentastLat != 0 && currentlastLng != 0) {
				sendGPSData(currentastLat, currentlastLng);	
			}
			return;
		}
		GpsModel.insertGpsDataForFilter(locationModel);
		// for valid values we are changing the below values
		ApplicationController.LAST_LOCATION_TIME = currentLocationTime;
		ApplicationController.LAST_LAT = currentastLat;
		ApplicationController.LAST_LNG = currentlastLng;

		String tourId = TourDetailModel.getCurrentTourId();

		ApplicationController.LATITUTE = Double.valueOf(intent
				.getStringExtra("latitude"));
		ApplicationController.LONGITUTE = Double.valueOf(intent
				.getStringExtra("longitude"));

		String sessionKey = appPreferenceManager.getSessionKey();
		String userRole = appPreferenceManager.getUserRole();

		boolean isOnline = appPreferenceManager.getDriverOnDutyStatus();

		DbHelper.init(context.getApplicationContext());
		String latitude = intent.getStringExtra("latitude");
		String longitude = intent.getStringExtra("longitude");

		// The default message carries -1 as the tour id; when both the tour id and the session key
		// are non-empty it is rebuilt with the real tour id.
		String gpsLatLngData = getLatLongSocketDataMsg(latitude, longitude,
				context);

		if ((tourId != null) && (!tourId.trim().equals(""))
				&& (sessionKey != null) && (!sessionKey.equals(""))) {
			gpsLatLngData = "GPS" + "`"
					+ appPreferenceManager.getUserId()
					+ "`" + tourId
					+ "`" + latitude
					+ "`" + longitude
					+ "`"
					+ appPreferenceManager.getSessionKey();

		}

		// Socket traffic needs a session key and a role other than "5"; a role other than "6" that
		// is off duty disconnects instead.
		if ((!TextUtils.isEmpty(sessionKey))
				&& !(userRole.equalsIgnoreCase("5"))) {
			if (!TextUtils.isEmpty(userRole)
					&& !(userRole.equalsIgnoreCase("6")) && !isOnline) {
				// off duty, so the socket is disconnected
				SocketHelper.getInstance(context).dissconnectSocket();
			} else {
				SocketHelper socketHelper = SocketHelper.getInstance(context);
				if (socketHelper.isConnected() && socketHelper.isRegistedred()) {
					SocketHelper.getInstance(context).getWebSocketClient()
							.send(gpsLatLngData);
					Logger.debug("valid point Location broadcast---->");
				} else {
					// When the socket is not connected and registered it is only re-initialised,
					// and this fix is not queued or sent.
					socketHelper.initSocketHelper();
				}

				Logger.debug("LOCATION_TIME :" + locationTime);
				Logger.debug("LATITUDE :" + lat);
				Logger.debug("LONGITUDE :" + lng);

				// With a current tour, the fix is also stored under that tour and the log line is
				// appended to "<tourId>.csv".
				if ((tourId != null) && (!tourId.trim().equals(""))) {
					GpsModel gpsModel = new GpsModel();
					gpsModel.setLat(currentastLat);
					gpsModel.setLng(currentlastLng);
					gpsModel.setLocationTime(currentLocationTime);
					gpsModel.setSpeed(currentSpeed);
					gpsModel.setAccuracy(accuracy);
					gpsModel.setIsValid(isValid ? 1 : 0);
					GpsModel.insertGpsData(tourId, gpsModel);
					FileUtils.writeToFile(log, "/com.taxo", tourId + ".csv");
				} 

				// Only an on-duty driver updates the valid last position and rebroadcasts it; the
				// timestamp is the wall clock, not the fix time.
				if (new AppPreferenceManager(context).getDriverOnDutyStatus()
						&& isValid) {
					ApplicationController.VALID_LAST_LAT = currentastLat;
					ApplicationController.VALID_LAST_LNG = currentlastLng;
					sendLocationBroadcast(currentastLat, currentlastLng);
					ApplicationController.VALID_LAST_LOCATION_TIME = System
							.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Unlike the incoming intent, the extras here are Double values; the intent is sent through
	 * the application context and also through DeviceUtils.sendOreoBroadcast.
	 */
	private void sendLocationBroadcast(Double currentastLat,
			Double currentlastLng) {
		Intent driverValidlocationBroadCast = new Intent();
		driverValidlocationBroadCast
				.setAction("com.mitatra.passenger.DriverValidLocationBroadcast");
		driverValidlocationBroadCast.putExtra("latitude", currentastLat);
		driverValidlocationBroadCast.putExtra("longitude", currentlastLng);
		context.getApplicationContext().sendBroadcast(
				driverValidlocationBroadCast);
		DeviceUtils.sendOreoBroadcast(context, driverValidlocationBroadCast);
	}

	private void sendGPSData(Double currentastLat,
			Double currentlastLng) {
		boolean isOnline = appPreferenceManager.getDriverOnDutyStatus();
		// When no tour is current, the tour id stored in preferences is used instead.
		String tourId = TourDetailModel.getCurrentTourId();
		if(TextUtils.isEmpty(tourId)){
			tourId = appPreferenceManager.getTourId();
		}
		if(isOnline && TextUtils.isEmpty(tourId) && "5".equals("6")){
			if (isValidTimeToSendGPSData()) {
				String gpsLatLngData = getLatLongSocketDataMsg(currentastLat + "",
						currentlastLng + "", context);
				SocketHelper socketHelper = SocketHelper.getInstance(context);
				if (socketHelper.isConnected() && socketHelper.isRegistedred()) {
					SocketHelper.getInstance(context).getWebSocketClient()
							.send(gpsLatLngData);
					Logger.debug("invalid point Location broadcast---->");
				}
			}
		}
	}
	
	/**
	 * Throttles sends to one every 20 s using LAST_TIME_GPS_UPDATED_TIME. On the first call the
	 * stamp is 0, the gap is treated as 20000, the method returns true and stamps the time. A call
	 * 5 s later returns false; a call 25 s later returns true and stamps the time again.
	 */
	private boolean isValidTimeToSendGPSData() {
		boolean validData = false;
		long currentTime = System.currentTimeMillis();
		long lastTimeGpsUpdated = ApplicationController.LAST_TIME_GPS_UPDATED_TIME;
		if (lastTimeGpsUpdated == 0) {
			lastTimeGpsUpdated = currentTime + 20000L;
			validData = true;
		}
		if (Math.abs(lastTimeGpsUpdated - currentTime) >= 20000L) {
			validData = true;
			ApplicationController.LAST_TIME_GPS_UPDATED_TIME = currentTime;
		}
		return validData;
	}
}
