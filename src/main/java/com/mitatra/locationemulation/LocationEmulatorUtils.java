package com.mitatra.locationemulation;

public interface LocationEmulatorUtils {
	String LOG_DIR = "/com.taxo";
	String LOG_FILE_NAME = "/location_update_logs.txt";
	String FILE_NAME = "/s3_0306_0730.txt";
	double SPEED_LIMIT = 50.699999999999996;
	/**
	 * Divides replay gaps, the time between received points and the speeds computed from it; 1
	 * replays in real time and 0 would throw.
	 */
	long FAST_FORWARD = 1;

}
