package com.mitatra.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.AppSettingsModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shared helpers: number and distance formatting, the stored app settings, country codes, the
 * alert sound and small view helpers.
 */
public class CommonUtils {

    private static final double EARTH_RADIUS_METRES = 6371000;

    private static CommonUtils commonUtils;

    private MediaPlayer mediaPlayer;

    public static CommonUtils getInstance() {
        if (commonUtils == null) {
            commonUtils = new CommonUtils();
        }
        return commonUtils;
    }

    /**
     * Parses the app settings JSON stored by AppPreferenceManager.setAppSettingsData. Returns null
     * when nothing is stored or the text is not a settings object.
     */
    public static AppSettingsModel getSettingsApiModel(String appSettingsJson) {
        if (TextUtils.isEmpty(appSettingsJson)) {
            return null;
        }
        try {
            return new Gson().fromJson(appSettingsJson, AppSettingsModel.class);
        } catch (JsonSyntaxException e) {
            Logger.error("Invalid app settings " + e);
            return null;
        }
    }

    /**
     * Straight-line (great-circle, haversine) distance in metres between two points.
     */
    public static double distFrom(Double lat1, Double lng1, Double lat2, Double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_METRES * c;
    }

    /**
     * Converts a distance with the settings' distanceUnits factor (units shown per kilometre,
     * e.g. 1 for km, 0.621371 for miles).
     */
    public static double convertDistance(double distance, double distanceUnits) {
        return distance * distanceUnits;
    }

    /**
     * Two decimals with a "." separator whatever the device locale, e.g. 5 gives "5.00".
     */
    public static String formatFigureToTwoPlaces(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("0.00", symbols);
        return decimalFormat.format(value);
    }

    /**
     * Shows a numeric text in the app's number format (Arabic digits when the language is Arabic),
     * keeping the decimals it has: "2.50" stays "2.50", "12" stays "12".
     */
    public static String formatter(String value) {
        NumberFormat numberFormat = ApplicationController.getNumberFormatter();
        String number = value.trim();
        int dot = number.indexOf('.');
        int decimals = dot < 0 ? 0 : number.length() - dot - 1;
        numberFormat.setMinimumFractionDigits(decimals);
        numberFormat.setMaximumFractionDigits(Math.max(decimals, 2));
        return numberFormat.format(Double.parseDouble(number));
    }

    /**
     * Shows a whole number (a trip id) in the app's number format; text that is not a number is
     * returned as it is.
     */
    public static String formatterForLongValue(String value) {
        try {
            return ApplicationController.getNumberFormatter().format(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Rounds to two decimals, e.g. 12.345 gives 12.35.
     */
    public double getRoundOffValue(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Keeps only the digits of a phone number, e.g. "712 345-678" gives "712345678".
     */
    public static String extractNumber(String value) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) {
                digits.append(value.charAt(i));
            }
        }
        return digits.toString();
    }

    public static boolean isArabicLanguageSet() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }

    /**
     * Position of a country code ("+255", or "255") in R.array.array_country_code; 0 when absent.
     */
    public int getCountryCodePosition(String countryCode, Context context) {
        String[] countryCodes = context.getResources().getStringArray(R.array.array_country_code);
        String code = countryCode == null ? "" : countryCode.trim().replace("+", "");
        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].trim().replace("+", "").equals(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The country code list written with Arabic-Indic digits.
     */
    public String[] getCountryListInArabic(String[] countryList) {
        String[] arabicList = new String[countryList.length];
        for (int i = 0; i < countryList.length; i++) {
            StringBuilder builder = new StringBuilder();
            for (char c : countryList[i].toCharArray()) {
                builder.append(c >= '0' && c <= '9' ? (char) ('\u0660' + (c - '0')) : c);
            }
            arabicList[i] = builder.toString();
        }
        return arabicList;
    }

    public static int dpTopx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Height the text view takes (or would take, if not laid out yet) for its current text.
     */
    public static int getTextViewHeight(TextView textView) {
        int width = textView.getWidth() > 0 ? textView.getWidth() : textView.getResources().getDisplayMetrics().widthPixels;
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the notification beep in a loop until stopMediaPlayer is called.
     */
    public void playAlert(Activity activity) {
        stopMediaPlayer();
        mediaPlayer = MediaPlayer.create(activity, R.raw.notification_beep);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
