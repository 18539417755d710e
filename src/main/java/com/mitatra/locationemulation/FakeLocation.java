/*
 * Replays recorded fixes from a resource file, one "time,lat,lng" line each, as location
 * broadcasts. startEmulation reads the line after lineNo and broadcasts it with an accuracy of
 * "12". If a next line exists, a Timer is scheduled for the recorded gap divided by FAST_FORWARD,
 * and its task reads and broadcasts that line in turn. The replay therefore chains itself on the
 * timer thread, with lineNo as the shared cursor, until a read returns null.
 */
package com.mitatra.locationemulation;

import android.content.Context;
import android.content.Intent;

import com.mitatra.utils.AppConstants;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.FileUtils;
import com.mitatra.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class FakeLocation implements AppConstants {

	private Timer timer;

	private LocationEmulationTimerTask locationEmulationTimerTask;

	private Long lastLocationTime;
	private Double lastLat;
	private Double lastLng;

	private Context context;
	public FakeLocation(Context context) {
		this.context  = context.getApplicationContext();
	}

	/**
	 * Replay starts at line lineNo + 1, because readLine increments the cursor before reading.
	 */
	public FakeLocation(Context context, int lineNo) {
		this.lineNo = lineNo;
		this.context  = context.getApplicationContext();
	}

	private int lineNo = 0;

	public void startEmulation() {
		FileUtils.writeToFile("--------FAKE LOCATION STARTED----------", LocationEmulatorUtils.LOG_DIR, LocationEmulatorUtils.LOG_FILE_NAME);
		readLine();
	}

	private void readLine() {
		lineNo++;
		String line = readLine(lineNo);
		Logger.debug("Line :" + line);
		// A null line, at the end of the file or after a read error, ends the chain because no new
		// timer is scheduled.
		if (line == null) {
			return;
		}
		sendBroadCast(line);
	}

	private void sendBroadCast(String line) {
		StringTokenizer latLngStringTokenizer = getTokenizedData(line);

		long currentLocationTime = Double.valueOf(latLngStringTokenizer
				.nextToken()).longValue();
		Double currentastLat = Double.valueOf(latLngStringTokenizer.nextToken());
		Double currentlastLng = Double.valueOf(latLngStringTokenizer.nextToken());
		if(readNextLine() !=null){
			latLngStringTokenizer = getTokenizedData(readNextLine());

			if (latLngStringTokenizer.hasMoreTokens()) {
				// For example, times 1000 and 6000 with FAST_FORWARD 1 give a delay of 5000 ms.
				long nextLocationTime = Double.valueOf(
						latLngStringTokenizer.nextToken()).longValue();

				// the next point is sent after the recorded time gap
				long time = (nextLocationTime - currentLocationTime)
						/ LocationEmulatorUtils.FAST_FORWARD;
				// The earlier timer is cancelled, so each step leaves only one timer pending.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				locationEmulationTimerTask = new LocationEmulationTimerTask();
				timer.schedule(locationEmulationTimerTask, time);
			}
		}
		Intent intent = new Intent();
		intent.setAction("com.mitatra.passenger.LocationBroadcast");
		intent.putExtra("latitude",String.valueOf(currentastLat));
		intent.putExtra("longitude",String.valueOf(currentlastLng));
		intent.putExtra("location_time",String.valueOf(currentLocationTime));
		// The fixed accuracy of 12 is under the receiver's limit of 20, so replayed points are not
		// rejected for accuracy.
		intent.putExtra("ACCURACY","12");

		context.sendBroadcast(intent);

		DeviceUtils.sendOreoBroadcast(context,intent);
	}

	/**
	 * Read errors are printed and null is returned, which stops the replay.
	 */
	private String readLine(int lineNo) {
		EmulationFileReader emulationFileReader;
		String line = null;
		try {
			emulationFileReader = new EmulationFileReader();
			line = emulationFileReader.readLine(lineNo, LocationEmulatorUtils.FILE_NAME);
			lineNo++;
			Logger.debug(line+"");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	private String readNextLine() {
		String line = readLine(lineNo + 1);
		Logger.debug("Line :" + line);
		return line;
	}

	/**
	 * Each line needs at least three comma-separated numeric tokens; otherwise nextToken throws
	 * NoSuchElementException.
	 */
	private StringTokenizer getTokenizedData(String line) {
		StringTokenizer latLngStringTokenizer = new StringTokenizer(line,
				",");
		return latLngStringTokenizer;
	}

	private class LocationEmulationTimerTask extends TimerTask {

		@Override
		public void run() {
			readLine();
		}
	}
}
