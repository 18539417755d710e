/*
 * Converts between Date objects, epoch milliseconds and text, and turns elapsed times into
 * readable strings built from Android string resources. Parsing methods return null or 0 when the
 * text does not match instead of throwing. The instance methods are reached through one lazily
 * created shared object. The static formatter field is shared state: each method that uses it
 * first reassigns it from ApplicationController, so digits follow the number format the
 * application supplies. Duration methods split milliseconds or minutes into hours, minutes and
 * seconds by repeated division and remainder.
 */
package com.mitatra.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.mitatra.R;
import com.mitatra.application.ApplicationController;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @see DateUtils.java class to have all the common methods of date calculations
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/**
	 * Pattern used by dateFromUTCString; it is public and not final, so reassigning it changes how
	 * later calls parse.
	 */
	public String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static DateUtils instance = null;
	/**
	 * Shared by static and instance methods and overwritten at the start of each method that reads
	 * it, so no value carries over between calls.
	 */
	private static NumberFormat formatter;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static DateUtils getInstance() {
		if (instance == null)
			instance = new DateUtils();
		return instance;

	}

	public Date dateFromUTCLong(long utcDate) {
		return null;
	}

	/**
	 * Parses the text as UTC no matter what the device zone is; "2020-01-01 10:00:00" yields the
	 * instant of 10:00 UTC. Returns null when the text does not fit the pattern.
	 */
	public Date dateFromUTCString(String dateWithUTCTime) {
		Date date = null;

		SimpleDateFormat formatter = new SimpleDateFormat(UTC_DATE_FORMAT);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = formatter.parse(dateWithUTCTime);

		} catch (ParseException e) {
			e.printStackTrace();
			Logger.debug("Parsing Faied : " + e);
		}

		return date;
	}

	/**
	 * The formatter keeps whatever time zone and leniency the caller gave it. A ParseException is
	 * logged and turns into a null result.
	 */
	public Date dateFromString(String dateWithUTCTime, SimpleDateFormat formatter) {
		Date date = null;
		try {
			date = formatter.parse(dateWithUTCTime);

		} catch (ParseException e) {
			e.printStackTrace();
			Logger.debug("Parsing Faied : " + e);
		}

		return date;
	}

	public Date dateFromString(String dateWithUTCTime, String format, String timeZone) {
		SimpleDateFormat formatter = getDateFormatFromString(format);
		// TimeZone.getTimeZone falls back to GMT for an ID it does not know, so a mistyped zone
		// parses as GMT rather than failing.
		formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
		return dateFromString(dateWithUTCTime, formatter);
	}

	/**
	 * Sets the zone on the caller's formatter, so that formatter keeps this zone after the call.
	 */
	public String fromDate(Date date, String timeZone, SimpleDateFormat formatter) {
		formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
		return formatter.format(date);
	}

	public String dateWithClientTimezone(Date date, SimpleDateFormat formatter) {

		// Also changes the zone of the formatter that was passed in, leaving it on the device
		// default zone.
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(date);

	}

	public SimpleDateFormat getDateFormatFromString(String dateFormat) {
		return (new SimpleDateFormat(dateFormat));
	}

	/**
	 * @param milliseconds - input
	 * @param format       - output
	 * @return - formatted date as String
	 */
	public String getDateFromLong(long milliseconds, String format) {
		// Both the locale and the time zone are the device defaults, so one millisecond value can
		// print differently on different devices.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Reads day/month/year in the default zone and returns epoch milliseconds, or 0 when the text
	 * cannot be parsed.
	 */
	public long getDateFromDateString(String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			Logger.debug(date.getTime() + "");
			return date.getTime();
		}
		return 0;
	}

	/**
	 * Works out how long ago timeInMillis was, using the largest fitting unit. A future or current
	 * time gives "just now". Months are counted as 30 days: 45 days gives 1 month and 15 days, and
	 * 100 days gives 3 months and 10 days. Whenever a count is exactly 1, a literal 1 and the
	 * singular resource are used.
	 */
	public String getTimeDifference(Long timeInMillis, Context context) {
		formatter = ApplicationController.getNumberFormatter();
		Calendar c = Calendar.getInstance();
		Long currentTimeInMillis = c.getTimeInMillis();
		Long differenceInMillis = currentTimeInMillis - timeInMillis;
		String differenceStr;
		if (differenceInMillis <= 0)
			differenceStr = context.getResources().getString(R.string.unit_just_now);
		else {
			Long differenceInSecond = differenceInMillis / 1000;
			if (differenceInSecond < 60) {
				differenceStr = formatter.format(differenceInSecond) + " " + context.getResources().getString(R.string.unit_sec_ago);
			} else {
				Long differenceInMinute = differenceInSecond / 60;
				if (differenceInMinute < 60) {
					differenceStr = differenceInMinute == 1 ? 1 + " " + context.getResources().getString(R.string.unit_minute_ago)
					                                        : formatter.format(differenceInMinute) + " " + context.getResources().getString(R.string.unit_minutes_ago);
				} else {
					Long differenceInHour = differenceInMinute / 60;
					if (differenceInHour < 24) {
						differenceStr = differenceInHour == 1 ? 1 + " " + context.getResources().getString(R.string.unit_hour_ago)
						                                      : formatter.format(differenceInHour) + " " + context.getResources().getString(R.string.unit_hours_ago);
					} else {
						Long differenceInDays = differenceInHour / 24;
						if (differenceInDays < 7) {
							differenceStr = differenceInDays == 1 ? 1 + " " + context.getResources().getString(R.string.unit_day_ago)
							                                      : formatter.format(differenceInDays) + " " + context.getResources().getString(R.string.unit_days_ago);
						} else if (differenceInDays < 28) {
							differenceStr = differenceInDays / 7 == 1 ? differenceInDays / 7 + " " + context.getResources().getString(R.string.unit_week_ago)
							                                          : formatter.format(differenceInDays / 7) + " " + context.getResources().getString(R.string.unit_weeks_ago);
						} else if (differenceInDays < 30) {
							differenceStr = 1 + " " + context.getResources().getString(R.string.unit_month);
						} else if (differenceInDays < 60) {
							differenceStr = 1 + " " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(differenceInDays % 30) + " " + context.getResources().getString(R.string.unit_days_ago);
						} else if (differenceInDays < 360) {
							differenceStr = formatter.format(differenceInDays / 30) + " " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(differenceInDays % 30) + " " + context.getResources().getString(R.string.unit_day);
						} else {
							Long differenceInMonths = differenceInDays / 30;
							differenceStr = formatter.format(differenceInMonths) + " " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format(differenceInDays % 30) + " " + context.getResources().getString(R.string.unit_day);
						}

					}
				}
			}
		}

		return differenceStr;
	}

	/**
	 * Example: 3,725,000 ms is 3725 s, which gives 62 minutes and 5 s, and then 1 hr 2 minutes 5
	 * sec. Under one minute only seconds are shown, and under one hour the hours part is left out.
	 */
	public static String calculateTripDuration(long millis, Context context) {
		formatter = ApplicationController.getNumberFormatter();
		String hms = "";
		long seconds = millis / 1000;
		if (seconds < 60) {
			hms = formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
		} else {

			long minute = seconds / 60;
			seconds = seconds % 60;
			if (minute < 60) {
				hms = formatter.format(minute) + " " + context.getResources().getString(R.string.unit_minute) + " " + formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
			} else if (minute > 59) {
				long hrs = minute / 60;
				minute = minute % 60;
				hms = formatter.format(hrs) + " " + context.getResources().getString(R.string.unit_hr) + " " + formatter.format(minute) + " " + context.getResources().getString(R.string.unit_minute) + " " + formatter.format(seconds) + " " + context.getResources().getString(R.string.unit_sec);
			}

		}
		return hms;
	}

	public String getCurrentTime() {

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date currentLocalTime = cal.getTime();
		// Produces 12-hour clock text with the locale's AM/PM marker, for example 09:05 PM.
		DateFormat date = new SimpleDateFormat("hh:mm a");

		date.setTimeZone(TimeZone.getDefault());

		String localTime = date.format(currentLocalTime);

		return localTime;
	}

	/**
	 * Returns ten consecutive years starting with the current one. Only for Arabic is each year
	 * passed through the shared number formatter.
	 */
	public static String[] getValidityYearsForCard() {
		formatter = ApplicationController.getNumberFormatter();
		String[] years = new String[10];
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 10; i++) {
			if (!Locale.getDefault().getLanguage().equals("ar")) {
				years[i] = year + "";
			} else {
				years[i] = formatter.format(year) + "";
			}
			year++;
		}
		return years;
	}

	/**
	 * For Arabic, each resource entry is parsed as an integer, so the array must hold plain
	 * numbers or Integer.parseInt throws. For other languages the entries are returned as they
	 * are.
	 */
	public static String[] getValidityMonthsForCard(Context context) {
		formatter = ApplicationController.getNumberFormatter();
		String[] months = context.getResources().getStringArray(R.array.array_months);
		for (int i = 0; i < months.length; i++) {
			if (Locale.getDefault().getLanguage().equals("ar")) {
				months[i] = formatter.format(Integer.parseInt(months[i])) + "";
			}
		}
		return months;
	}

	public static String getDateStringFromLong(long dateInLong, String dateFormat) {
		Date date = new Date(dateInLong);
		// Locale.US fixes English month names and ASCII digits. The zone is still the device
		// default.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
		String dateText = dateFormatter.format(date);
		return dateText;
	}

	/**
	 * Produces text such as "Mar 22nd " with a trailing space. Days 11 to 13 take "th" before the
	 * last digit is checked, so 12 gives "12th" while 22 gives "22nd". Both values of
	 * isStartingDate run the same patterns.
	 */
	public static String getWeekFormattedDate(long dateInLong, boolean isStartingDate) {
		String dateText = "";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateInLong);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Date date = new Date(dateInLong);
		if (isStartingDate) {
			if (day >= 11 && day <= 13) {
				dateText = new SimpleDateFormat("MMM d'th' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
			} else {
				switch (day % 10) {
				case 1:
					dateText = new SimpleDateFormat("MMM d'st' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				case 2:
					dateText = new SimpleDateFormat("MMM d'nd' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				case 3:
					dateText = new SimpleDateFormat("MMM d'rd' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				default:
					dateText = new SimpleDateFormat("MMM d'th' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				}
			}
		} else {
			if (day >= 11 && day <= 13) {
				dateText = new SimpleDateFormat("MMM d'th' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
			} else {
				switch (day % 10) {
				case 1:
					dateText = new SimpleDateFormat("MMM d'st' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				case 2:
					dateText = new SimpleDateFormat("MMM d'nd' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				case 3:
					dateText = new SimpleDateFormat("MMM d'rd' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				default:
					dateText = new SimpleDateFormat("MMM d'th' ", removeDotToAbbreviatedMonths(new DateFormatSymbols(Locale.getDefault()))).format(date);
					break;
				}
			}
		}

		return dateText;
	}

	/**
	 * Always returns three two-digit fields such as "01 : 02 : 05" for 3,725,000 ms. Locale.US
	 * symbols keep the digits ASCII whatever the device locale. Hours are not capped, so 100 hours
	 * prints as "100".
	 */
	public static String calculateTripDurationForInvoice(long millis) {
		formatter = ApplicationController.getNumberFormatter();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("00", otherSymbols);
		String dislpayHours = "00", dislpayMinutes = "00", dislpaySeconds = "00";

		long seconds = millis / 1000;
		if (seconds < 60) {
			dislpaySeconds = decimalFormat.format(seconds);
		} else {

			long minute = seconds / 60;
			seconds = seconds % 60;
			if (minute < 60) {
				dislpaySeconds = decimalFormat.format(seconds);
				dislpayMinutes = decimalFormat.format(minute);
			} else if (minute > 59) {
				long hrs = minute / 60;
				minute = minute % 60;
				dislpaySeconds = decimalFormat.format(seconds);
				dislpayMinutes = decimalFormat.format(minute);
				dislpayHours = decimalFormat.format(hrs);
			}

		}
		String hms = dislpayHours + " : " + dislpayMinutes + " : " + dislpaySeconds;
		return hms;
	}

	/**
	 * Changes the symbols object passed in and returns that same object, so callers can build a
	 * formatter in one expression.
	 */
	public static final DateFormatSymbols removeDotToAbbreviatedMonths(DateFormatSymbols dateFormatSymbols) {
		String[] oldMonths = dateFormatSymbols.getShortMonths();
		String[] newMonths = new String[oldMonths.length];
		String oldMonth;
		int len = oldMonths.length;
		for (int i = 0; i < len; i++) {
			// the symbols end with an empty thirteenth month, which stays as it is
			if (oldMonths[i].isEmpty()) {
				newMonths[i] = oldMonths[i];
				continue;
			}
			// Title-cases each name, so "janv." becomes "Janv." before the dot check.
			oldMonth = oldMonths[i].substring(0, 1).toUpperCase() + oldMonths[i].substring(1).toLowerCase();
			if (oldMonth.endsWith(".")) {
				newMonths[i] = oldMonth.substring(0, oldMonths[i].length() - 1);
			} else {
				newMonths[i] = oldMonth;
			}
		}
		dateFormatSymbols.setShortMonths(newMonths);
		return dateFormatSymbols;
	}

	/**
	 * The input is in minutes. For example, 125 gives 2 hours 5 minutes, 60 gives 1 hour, and 45
	 * gives 45 minutes. The counts are joined as plain Java numbers without the shared formatter.
	 */
	public static String calculateRentalDuration(long minutes, Activity activity) {
		String MinutesInHours;
		if (minutes > 59) {
			long hrs = minutes / 60;
			long minute = minutes % 60;
			// When the minutes are an exact multiple of 60, the minutes part is dropped. Otherwise
			// the hour or hours resource is picked by whether hrs is above 1.
			if (minute > 0) {
				if (hrs > 1) {
					MinutesInHours = hrs + " " + activity.getString(R.string.rental_hours) + " " + minute + " " + activity.getString(R.string.rental_minutes);
				} else {
					MinutesInHours = hrs + " " + activity.getString(R.string.rental_hour) + " " + minute + " " + activity.getString(R.string.rental_minutes);
				}
			} else {
				if (hrs > 1) {
					MinutesInHours = hrs + " " + activity.getString(R.string.rental_hours);
				} else {
					MinutesInHours = hrs + " " + activity.getString(R.string.rental_hour);
				}
			}
		} else {
			MinutesInHours = minutes + " " + activity.getString(R.string.rental_minutes);
		}
		return MinutesInHours;
	}
}
