/*
 * Holds the app's shared constants: thresholds and intervals, intent and storage key strings,
 * broadcast action names, request and result codes, status strings, date patterns and user-facing
 * messages. Other code reads them by name, either through the interface or by implementing it.
 * Nothing here changes at runtime. Several values are kept in two forms, such as an int code and
 * its string twin, and those pairs must be edited together.
 */
package com.mitatra.utils;

/**
 * Every field in an interface is implicitly public, static and final. Primitive and String fields
 * set to constant expressions are copied into each class that reads them at compile time, so a
 * changed value takes effect only after those classes are recompiled.
 */
public interface AppConstants {

    int VALID_MAX_SPEED_THRESHOLD = 70;
    int VALID_ACCURACY_THRESHOLD = 20;
    /**
     * NO_GPS_FOUND_THRESHOLD is a long while GPS_UPDATED_AT_IDLE_THRESHOLD is an int. Both 60000
     * and 20000 fit either type, so each widens without loss when compared with a long time value.
     */
    long NO_GPS_FOUND_THRESHOLD = 60000;
    int GPS_UPDATED_AT_IDLE_THRESHOLD = 20000;
    float DRIVER_APP_VERSION = 1.0F;
    float PASSENGER_APP_VERSION = 1.0F;
    /**
     * Action names like these are matched exactly, so a sender and its receivers must use the same
     * string. Most share the com.mitatra.passenger prefix, including the ones for driver events.
     */
    String GPS_STATUS_CHANGE_BROADCAST = "com.mitatra.passenger.GpsStatusChangingBroadcast";
    String GPS_STATUS_TRACKING_BROADCAST = "com.mitatra.passenger.GpsStatusTrackingBroadcast";
    String HELP_TYPE = "HELP_TYPE";
    String REQUEST_PERMISSION = "REQUEST_PERMISSION";
    String DESTINATION_LATITUDE = "DESTINATION_LATITUDE";
    String DESTINATION_LONGITUDE = "DESTINATION_LONGITUDE";
    String DISPLAY_SOURCE_NAME = "DISPLAY_SOURCE_NAME";
    String DISPLAY_DESTINATION_NAME = "DISPLAY_DESTINATION_NAME";
    String HAS_BEARING = "HAS_BEARING";
    String DISPLAY_NAME = "DISPLAY_NAME";
    String IS_FOREGROUND_NOTIFICATION = "IS_FOREGROUND_NOTIFICATION";
    String D_LAT = "D_LAT";
    String D_LNG = "D_LNG";
    String S_LAT = "S_LAT";
    String S_LNG = "S_LNG";
    String ANDROID = "android";
    /**
     * DRIVER and PASSENGER are numeric strings, not ints, so compare them with equals(). Using ==
     * on a string built at runtime, such as one parsed from a response, tests identity and can
     * fail.
     */
    String DRIVER = "6";
    String PASSENGER = "5";
    String DISTANCE_TYPE_KM = "km";
    /**
     * COUNTRY_CODE holds digits only. DEFAULT_COUNTRY_CODE further down equals SYMBOL_PLUS plus
     * this value, "+" + "255" = "+255", so changing one means changing the other.
     */
    String COUNTRY_CODE = "255";
    String COUNTRY = "TZA";
    String SYMBOL_PLUS = "+";
    String SYMBOL_MINUS = "-";
    String NETWORK_ERROR = "Network error! Please try after some time.";
    String COMMUNICATION_PROBLEM = "Communication problem, please try after sometime.";
    String SERVER_EXCEPTION = "Something went wrong. Please try after sometime.";
    /**
     * These result markers are case-sensitive literals, so "success" in lower case would not equal
     * SUCCESS_MSG.
     */
    String ERROR_MSG = "ERROR-BUSSINESS";
    String ERROR = "ERROR";
    String SUCCESS_MSG = "SUCCESS";
    String CANCEL = "cancel";
    String UPDATE = "UPDATE";
    String ABORTED = "Aborted";
    String IS_TO_NOTIFICATION = "IS_TO_NOTIFICATION";

    String DRIVER_DELETE_BROADCAST = "DRIVER_DELETE_BROADCAST";

    // Broadcast
    String SOCKET_STATUS_BROADCAST = "com.mitatra.passenger.SocketStatusBroadcast";
    String DRIVER_VALID_LOCATION_BROADCAST = "com.mitatra.passenger.DriverValidLocationBroadcast";
    String BADGE_COUNT_BROADCAST = "com.mitatra.passenger.BadgeCountBroadcast";
    String REQUEST_PROCESS_BROADCAST = "com.mitatra.passenger.RequestProcessBroadcastReceiver";
    String NEW_JOB_BROADCAST = "com.mitatra.passenger.NewJobBroadCast";
    String CANCEL_JOB_BROADCAST = "com.mitatra.passenger.CancelJobBroadcast";
    String DRIVER_ONLINE_BROADCAST = "com.mitatra.passenger.DriverOnlineBroadcast";
    String LOCATION_BROADCAST = "com.mitatra.passenger.LocationBroadcast";
    String PASSENGER_CURRENT_BOOKING_BROADCAST = "com.mitatra.passenger.PassengerCurrentBookingBrodcast";
    //Custom Keyboard code

    int CODE_DONE = 12345;
    int CODE_DELETE = 12333;
    String TELECALLER_SUPPORT_CONTACT = "+911234567890";
    String SOCKET_STATUS = "SOCKET_BROADCAST_STATUS";
    String DRIVER_ONLINE = "You are now online.";
    String DRIVER_OFFLINE = "You are now offline.";
    String IS_ONLINE = "IS_ONLINE";
    String BUSINESS_OWNER = "Corporate Login";
    String OPERATOR = "Operator Login";
    String PASSENGER_LOGIN = "Customer Login";
    String DRIVER_LOGIN = "Driver Login";
    String REGISTRATION = "Registration";
    String SIGN_UP = "Sign Up";
    String BUSINESS_OWNER_ROLE = "business owner";
    String OPERATOR_ROLE = "operator";
    /**
     * Vehicle type ids are the strings "1" to "7". Compare them with equals(), and parse with
     * Integer.parseInt when numeric order matters.
     */
    String VEHICLE_TYPE_ONE = "1";
    String VEHICLE_TYPE_TWO = "2";
    String VEHICLE_TYPE_THREE = "3";
    String VEHICLE_TYPE_FOUR = "4";
    String VEHICLE_TYPE_FIVE = "5";
    String VEHICLE_TYPE_SIX = "6";
    String VEHICLE_TYPE_SEVEN = "7";

    //About us
    String ABOUT_US = "ABOUT_US";
    String TERMS_AND_CONDITION = "TERMS_AND_CONDITION";
    String PRIVACY_POLICY = "PRIVACY_POLICY";
    String REFUND_POLICY = "REFUND_POLICY";

    String BUILD_TYPE_DEMO = "DEMO";
    String BUILD_TYPE_DEV = "DEV";
    /**
     * These are fixed positions, so adding or removing an item ahead of them in the list they
     * index changes what they point at and needs these values updated.
     */
    int WALLET_POSITION = 4;
    int NOTIFICATION_COUNT_PASSENGER_POSITION = 9;
    int NOTIFICATION_COUNT_DRIVER_POSITION = 3;

    String ENVIRONMENT = "SANDBOX";

    String MESSAGE_TO_DISPLAY = "message_to_display";
    String TRIP_EXPIRED = "This trip was expired.";
    /**
     * Request method selectors: GET 0, POST 1, PUT 2, DELETE 3. The values are distinct, so a
     * switch over them has exactly one case per method.
     */
    int POST_METHOD = 1;
    int GET_METHOD = 0;
    int PUT_METHOD = 2;
    int DELETE_METHOD = 3;
    String BADGE_COUNT = "badge_count";
    String NAME = "name";
    /**
     * Request and result codes in this interface are all distinct, for example 1234 and 1235 or
     * 4420 and 4421, so each result branch matches one caller; a new code must avoid every
     * existing one. All of them stay at or below 65535, the lower-16-bit limit FragmentActivity
     * puts on request codes.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1020;
    int RESULT_BOOKING_SUCCESS = 4328;
    int RESULT_GET_DESTINATION = 1234;
    int RESULT_PICK_UP_SUCCESS = 4420;
    int RESULT_DESTINATION_SUCCESS = 4421;
    int RESULT_SET_LOCATION_SUCCESS = 5413;
    int RESULT_GET_DESTINATION_FARE_CALCULATOR = 1235;
    int BACK_BUTTON_CLICK = 4747;
    int PERMISSION_REQUEST_CALL = 108;
    String PROFILE_IMAGE = "profile_image";
    double VALID_DISTANCE_THRESHOLD = 0.028;
    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    double DEFAULT_LATTITUDE = 18.587446;
    double DEFAULT_LONGITUDE = 73.738635;
    String LOCALE_CODE = "localeCode";
    String SCREEN_NAME = "SCREEN_NAME";
    String UNKNOW_ERROR = "Unknown error! Please try again.";
    String LOCATION_TIME = "location_time";
    String TRIP_INVOICE_DATA = "TRIP_INVOICE_DATA";
    String TRIP_DATE_TIME = "tripDateTime";
    String MY_BOOKING_HISTORY = "MY_BOOKING_HISTORY";
    String CURRENT_BOOKING = "CURRENT_BOOKING";
    String TAG_CREDITS = "CreditsCall";
    /**
     * Location type codes exist twice: the FL_TYPE_*_CODE strings "1" to "3" and the TYPE_*_CODE
     * ints 1 to 3. For example, Integer.parseInt(FL_TYPE_HOME_CODE) gives TYPE_HOME_CODE, so both
     * sets must change together. FL_TYPE_HEADER_CODE "0" has no int twin.
     */
    String FL_TYPE_HEADER_CODE = "0";
    String FL_TYPE_HOME = "Home";
    String FL_TYPE_HOME_CODE = "1";
    String FL_TYPE_OFFICE = "Office";
    String FL_TYPE_OFFICE_CODE = "2";
    int TYPE_HOME_CODE = 1;
    int TYPE_OFFICE_CODE = 2;
    int TYPE_OTHERS_CODE = 3;
    String FL_TYPE_OTHERS = "Others";
    String FL_TYPE_OTHERS_CODE = "3";
    String FL_TYPE_PREVIOUS = "previous";
    int MAX_PHONE_NUMBER = 6;
    String CCAVENUE_MERCHANT_ID = "YOUR_CCAVENUE_MERCHANT_ID";
    String CCAVENUE_REDIRECT_URL = "redirectUrl";
    int PASSWORD_LENGHT = 5;
    int PAYMENT_PROCESS_RESULT = 9090;
    int RATE_TRIP_PROCESS = 9292;
    /**
     * Font file names are matched case-sensitively. FONT_TYPE_SEMI_BOLD points at the
     * medium-weight file.
     */
    String FONT_TYPE_BOLD = "Roboto-Bold.ttf";
    String FONT_TYPE_REGULAR = "Roboto-Regular.ttf";
    String FONT_TYPE_SEMI_BOLD = "Roboto-Medium.ttf";
    String FONT_TYPE_HELVETICA_NEUE_LT_PRO_47_LIGHT_CONDENSED = "HelveticaNeueLTProCom47LightCondensed.ttf";
    /**
     * The newline after the comma puts the time on a second line.
     * DATE_FORMAT_TIME_WITHOUT_NEXT_LINE and PENDING_PAYMENT_DATE_FORMAT hold the same pattern
     * with a space instead. In Java date patterns MM is the month, dd the day, hh a 12-hour hour
     * and aa the AM/PM marker.
     */
    String DATE_FORMAT = "MM/dd/yyyy,\nhh:mm aa";

    String FARE_BREAKDOWN = "FareBreakdown";
    String SUMMARY_DAILY = "DAY";
    String SUMMARY_WEEKLY = "WEEK";
    String SUMMARY_MONTHLY = "MONTH";
    String WEEKLY_DATE_FORMAT = "MMMM dst, yyyy ";
    /**
     * The daily and monthly patterns end with a space that is copied into the output. MMMM gives
     * the full month name in the formatter's locale.
     */
    String DAILY_DATE_FORMAT = "MMMM d, yyyy ";
    String MONTHLY_DATE_FORMAT = "MMMM, yyyy ";
    String DATE_FORMAT_TIME_WITHOUT_NEXT_LINE = "MM/dd/yyyy, hh:mm aa";
    String SHORT_DATE_FORMAT = "hh:mm aa";
    int STARTING_YEAR = 2018;
    int EMERGENCY_CONTACT_MAX_COUNT = 2;
    String CURRENT_EMERGENCY_CONTACT_COUNT = "EMERGENCY_CONTACT_COUNT";
    String IS_OUTSTATION = "IS_OUTSTATION";
    int CUSTOM_KEYBOARD_NUMBER_INPUT_VERIFY_KEY = 5454;
    String EXTERNAL_DIR = "/taxo";
    String IS_FROM_INVOICE = "IS_FROM_INVOICE";
    int EMERGENCY_CONTACT_MENU_INDEX = 5;
    /**
     * Passenger help topics take ids 1 to 6 and driver topics take 7 to 10. Because the ranges
     * never overlap, an id alone tells both the topic and the side it belongs to.
     */
    int HELP_PASS_GETTING_STATED = 1;
    int HELP_PASS_FARE_CALC = 2;
    int HELP_PASS_CURRENT_BOOKING = 3;
    int HELP_PASS_BOOKING_HISTORY = 4;
    int HELP_PASS_CANCELLATION = 5;
    int HELP_PASS_NOTIF_SETTING = 6;

    int HELP_DRIVER_GETTING_STATED = 7;
    int HELP_DRIVER_CURRENT_BOOKING = 8;
    int HELP_DRIVER_JOB_HISTORY = 9;
    int HELP_DRIVER_NOTIF_SETTING = 10;

    int MOOV_MONEY_PAYMENT_UPDATE = 4321;
    int FAV_LOCATION_REQUEST_CODE = 1121;

    String RENTAL_FARE_ID = "RENTAL_FARE_ID";
    String LOGIN_TYPE = "LOGIN_TYPE";
    String CREATE_ORDER_MODEL = "CREATE_ORDER_MODEL";
    String RENTAL_FARE_DETAIL_MODEL = "RENTAL_FARE_DETAIL_MODEL";

    String FCM_TAG = "PushToken";
    String FCM_TOKEN_REFRESH = "fcmTokenRefresh";
    String FCM_TOKEN_VALUE = "fcmTokenValue";


    //===========================TWILIO==========================//
    String TAG_TWILIO = "TAG_TWILIO";
    String RECEIVER_ID = "receiverId";
    String DRIVER_PROFILE_DIR = "driver_profile";
    String IS_SELECT_CARDS = "IS_SELECT_CARDS";
    String IS_JOB_STARTED = "IS_JOB_STARTED";
    String IS_JOB_ENDED = "IS_JOB_ENDED";
    String SHARE_RIDES_MODEL = "SHARE_RIDES_MODEL";
    String GALLERY_IMAGE_ARRAY = "GALLERY_IMAGE_ARRAY";
    int MINIMUM_IMAGE_COUNT_TO_UPLOAD = 3;
    int MINIMUM_RETRY_TO_UPLOAD = 6;
    int CACHING_COUNT = 5;
    String IS_PASSENGER = "IS_PASSENGER";
    /**
     * Together with MAX_PLACE_SEARCH_THRESHOLD 15 below, this gives the span 3 to 15. Keeping MIN
     * below MAX keeps that span non-empty.
     */
    int MIN_PLACE_SEARCH_THRESHOLD = 3;
    String CARD = "CARD";
    String CASH_COLLECTED = "CASH_COLLECTED";
    String CASH_NOT_RECEIVED = "CASH_NOT_RECEIVED";
    String SETTINGS_API_ERROR = "settings_error";
    String VERSION_ERROR = "version_error";
    String VERSION_UPDATE = "version_update";
    String VERSION_UPDATE_FORCE = "version_update_force";
    String INTERNET_CONNECTION_SLOW = "Internet connection is slow, please try again.";

    long REQUEST_EXPIRE_TIMER = 190000;
    String TRIP_STATUS = "trip_status";

    String PLACE_COUNTRY = "IFndia";

    String EXPIRED = "expired";

    String IS_OFFLINE = "IS_OFFLINE";
    String CONTACT_ADDED = "CONTACT_ADDED";
    /**
     * Computed in int arithmetic: 1000 * 60 * 15 = 900000, which fits easily in an int. It is the
     * millisecond form of DELAY_MINUTES_FOR_HEATMAP_API_CALL (15), so the two must change
     * together.
     */
    int DELAY_MILLIES_FOR_HEATMAP_API_CALL = 1000 * 60 * 15;
    int DELAY_MINUTES_FOR_HEATMAP_API_CALL = 15;
    String HEAT_MAP_FILE_DIRECTORY_NAME = "LSSL";
    /**
     * .nomedia is the Android marker file name: a file with this name in a directory tells the
     * media scanner to skip that directory.
     */
    String NOMEDIA_FILE = ".nomedia";

    String TOUR_ID = "tourId";

    String USER_TOUR_ID = "userTourId";

    String TOUR_MODEL = "TOUR_MODEL";

    String USER_TOUR_JSON = "userTourJson";

    String FAVOURITE_LOCATION_ID = "FAVOURITE_LOCATION_ID";

    String PICKUP_PLACE = "pickup_place";
    String PICKUP_LATITUDE = "pickup_latitude";
    String PICKUP_LONGITUDE = "pickup_longitude";
    String PASSENGER_CURRENT_BOOKING_JSON = "PASSENGER_CURRENT_BOOKING_JSON";
    String END_TRIP_JSON = "END_TRIP_JSON";
    String END_TRIP_RESPONSE = "END_TRIP_RESPONSE";
    /**
     * Recharge and transaction status strings are case-sensitive. "Success" and "Failed" appear in
     * both sets with equal values, so a string equal to one is equal to the other.
     */
    String DRIVER_RECHARGE_STATUS_SUCCESS = "Success";
    String DRIVER_RECHARGE_STATUS_FAILED = "Failed";
    String DRIVER_RECHARGE_STATUS_ALL = "All";
    int MAX_PLACE_SEARCH_THRESHOLD = 15;
    /**
     * Two-letter language codes as used by java.util.Locale. "ar" is written right to left.
     */
    String DEFAULT_LANGUAGE = "en";
    String ARABIC_LOCALE_CONSTANT = "ar";

    //Payment Constants

    String STRIPE_PUBLISHABLE_KEY = "STRIPE_PUBLISHABLE_KEY";
    String STRIPE_TEST_KEY = "YOUR_STRIPE_TEST_KEY";
    /**
     * Kept as a string so the leading zero survives; Integer.parseInt("0124") would give 124.
     */
    String PAYMENT_UPDATE = "0124";

    String TOPUP_AMOUNT = "TOPUP_AMOUNT";
    String IS_FROM_TOPUP = "IS_FROM_TOPUP";
    String IS_FROM_FAVORITE = "IS_FROM_FAVORITE";
    String IS_FROM_FARE_CALCULATOR = "IS_FROM_FARE_CALCULATOR";
    String IS_DESTINATION = "IS_DESTINATION";
    String DEFAULT_COUNTRY_CODE = "+255";
    String WALLET_RECHARGE_RESPONSE_MODEL = "walletRechargeResponseModel";
    /**
     * The minimum is stored as text, so parse it before a numeric check: Integer.parseInt("50")
     * gives 50. Comparing as strings would place "100" before "50".
     */
    String TOP_UP_MIN_AMOUNT = "50";
    String TWILIO_CALL_LOG_ID = "twilioCallLogId";
    String TWILIO_CALL_SID = "callSid";
    String NEW_JOB_NOTIFICATION = "NEW_JOB_NOTIFICATION";
    /**
     * The rl- prefixed statuses and the plain STATUS_ values are separate literals. "rl-assigned"
     * does not equal STATUS_ASSIGNED "assigned", so code that checks one form misses the other.
     */
    String RL_NEW = "rl-new";
    String RL_ASSIGNED = "rl-assigned";
    String RL_ACCEPTED = "rl-accepted";
    String STATUS_ASSIGNED = "assigned";
    String STATUS_NEW = "new";
    String STATUS_PENDING = "pending";
    /**
     * The driver interval is an int and the passenger interval a long. 1 * 60 * 1000 is evaluated
     * as an int and then widened.
     */
    int DRIVER_LOCATION_UPDATE_INTERVAL = 20 * 1000; // 20 Seconds
    long PASSENGER_LOCATION_UPDATE_INTERVAL = 1 * 60 * 1000; // 1 Minute
    String SURGE_TYPE_ID_TIME = "1";
    String SURGE_TYPE_ID_LOCATION = "2";
    String SURGE_TYPE_ID_DEMAND = "3";
    int CUSTOM_KEYBOARD_NUMBER_INPUT = 5453;
    /**
     * 24 * 60 * 60 * 1000 is evaluated in int arithmetic before widening to long. The result,
     * 86400000, is below Integer.MAX_VALUE (2147483647), so nothing overflows. Scaling it to 25 or
     * more days inside the expression would overflow unless one factor is written as a long, such
     * as 1000L.
     */
    long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
    String SHARE_RIDES_BOOKING_BROADCAST = "com.mitatra.passenger.ShareRidesBookingBroadcast";
    int LOW_CREDIT_UPDATE = 22222;
    String TWILIO_CALL_END = "twilioCallEnd";
    String CREDIT_UPDATE_BROADCAST = "com.mitatra.passenger.CreditUpdateBrodcast";
    String ADVANCE_BOOKING_BROADCAST = "com.mitatra.passenger.AdvanceBookingBroadcast";

    String TRANSACTION_STATUS_SUCESSFULL = "Success";
    String TRANSACTION_STATUS_FAILED = "Failed";
    String TRANSACTION_STATUS_PENDING = "Pending";
    String TRANSACTION_STATUS_DECLINED = "Declined";

    String PAYMENT_COMPLETED_JSON = "PAYMENT_COMPLETED_JSON";
    String CARD_PAYMENT_SUCESSFULL = "card_payment_sucessfull";
    String NO_INVOICE_MSG = "No invoice generated as you have cancelled this trip.";

    /**
     * Trip status literals contain spaces and symbols, such as "arrived & waiting", and are
     * matched exactly, so trimming or re-casing either side breaks a match. STATUS_EXPIRED holds
     * the same text as EXPIRED above.
     */
    String STATUS_PASSENGER_UNAVALIABLE = "passenger unavailable";
    String STATUS_STARTED = "started";
    String STATUS_CANCELLED_BY_DRIVER = "cancelled by driver";
    String STATUS_CANCELLED_BY_PASSENGER = "cancelled by passenger";
    String STATUS_ACCEPTED = "accepted";
    String STATUS_EXPIRED = "expired";
    String STATUS_ENDED = "ended";
    String STATUS_IN_PROGRESS = "inprogress";
    String STATUS_WAITING = "arrived & waiting";

    String RL_REASSIGNED = "rl-reassigned";
    String CANCEL_JOB_BY_PASSENGER_NOTIFICATION = "CANCEL_JOB_BY_PASSENGER_NOTIFICATION";
    String NEW_RIDE_LATER_JOB_NOTIFICATION = "NEW_RIDE_LATER_JOB_NOTIFICATION";
    String NEW_SHARE_RIDES_JOB_NOTIFICATION = "NEW_SHARE_RIDES_JOB_NOTIFICATION";

    String NOTIFICATION_TYPE_PAYMENT_COMPLETED = "PAYMENT_COMPLETED";

    /**
     * The trigger codes and the payment type codes reuse the small ints 1 to 3, so a bare number
     * doesn't show which set it came from. Keep each in its own variable.
     */
    int PAYMENT_TRIGGER_BY_DRIVER = 1;
    int PAYMENT_TRIGGER_BY_PASSENGER = 2;

    //UPDATING PAYMENT TYPE
    int PAYMENT_CASH = 1;
    int PAYMENT_CARD = 2;
    int PAYMENT_WALLET = 3;

    int RIDE_LATER_BOOKING = 8080;

    int ADD_CARD_RESULT = 9191;
    int SELECT_CARD_RESULT = 5082;
    int PICK_CONTACT = 5084;
    String ADD = "ADD";
    int CONTACT_SUCCESS = 12346;

    String ADDRESS = "ADDRESS";
    String BEARING = "BEARING";
    String ACCURACY = "ACCURACY";
    String PAYMENT_REDIRECT_URL = "PAYMENT_REDIRECT_URL";

    //Twillio constants
    String SOURCE_NUMBER = "sourceNumber";
    String DESTINATION_NUMBER = "destinationNumber";
    int NOTIFICATION_PHOTOSTORY_UPLOADED = 555;

    //Pending Payment

    String PENDING_PAYMENT = "pending payment";
    String PENDING_PAYMENT_RESPONSE_DETAILS = "PENDING_PAYMENT_RESPONSE_DETAILS";

    int PAYMENT_GATEWAY_ID_DIRECT_PAY_ONLINE = 3;
    int PAYMENT_GATEWAY_ID_STRIPE = 1;
    int PAYMENT_GATEWAY_ID_CCAVENUE = 2;
    int PAYMENT_GATEWAY_ID_PAYSTACK = 3;
    String DIRECT_PAY_ONLINE_PAYMENT_GATEWAY_RESPONSE = "DIRECT_PAY_ONLINE_PAYMENT_GATEWAY_RESPONSE";
    String PENDING_PAYMENT_DATE_FORMAT = "MM/dd/yyyy, hh:mm aa";
    int PENDING_PAYMENT_STATUS_CODE = 202;

    String PASSENGER_LAST_NAME = "PASSENGER_LAST_NAME";
    String PASSENGER_FIRST_NAME = "PASSENGER_FIRST_NAME";
    /**
     * Action name for profile update broadcasts; a receiver must register for this exact string to
     * get them.
     */
    String PASSENGER_PROFILE_UPDATE_BROADCAST = "com.mitatra.passenger.UserProfieUpdateBroadcastReceiver";

}
