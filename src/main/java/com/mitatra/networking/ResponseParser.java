package com.mitatra.networking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mitatra.LoginChooserActivity;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.googleplacemodels.PlaceMapModel;
import com.mitatra.model.AddCardAuthoResponseModel;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.AdminLocationModel;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.BookingResponseModel;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.CCAvenueWalletTransactionModel;
import com.mitatra.model.ChargesModel;
import com.mitatra.model.CityModel;
import com.mitatra.model.ContactUsModel;
import com.mitatra.model.CreditApiModel;
import com.mitatra.model.DashboardModel;
import com.mitatra.model.DirectPayOnlinePayNowResponseModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.DriverRechargeHistoryListModel;
import com.mitatra.model.DriverRechargeModel;
import com.mitatra.model.DriverTopUpHistoryModel;
import com.mitatra.model.DriverWalletHistoryResponseModel;
import com.mitatra.model.EditProfileResponseModel;
import com.mitatra.model.EmergencyModel;
import com.mitatra.model.EstimateFareResponseModel;
import com.mitatra.model.ExpireResponseModel;
import com.mitatra.model.FareDetailModel;
import com.mitatra.model.FavouriteDriverModel;
import com.mitatra.model.FavouriteLocationModel;
import com.mitatra.model.GetTransactionStatusResponseModel;
import com.mitatra.model.GooglePlaceModel;
import com.mitatra.model.GooglePredictionModel;
import com.mitatra.model.HeatMapResponseModel;
import com.mitatra.model.LocationDetailResponseModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.MinMaxTimeModel;
import com.mitatra.model.MixResponseModel;
import com.mitatra.model.MultipleCardDetailsModel;
import com.mitatra.model.NearbyCarResponseModel;
import com.mitatra.model.NearbyCarsModel;
import com.mitatra.model.NotificationHistoryModel;
import com.mitatra.model.PendingPaymentDetailsModel;
import com.mitatra.model.PendingPaymentResponseModel;
import com.mitatra.model.PreBookingResponseModel;
import com.mitatra.model.PreviousDestinationList;
import com.mitatra.model.RSAResponseModel;
import com.mitatra.model.RechargeListModel;
import com.mitatra.model.RentalFareDetailsListResponseModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.RentalFareListResponseModel;
import com.mitatra.model.StateModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TourResponseModel;
import com.mitatra.model.TransactionHistoryModel;
import com.mitatra.model.TripInvoiceModel;
import com.mitatra.model.UserModel;
import com.mitatra.model.WalletRechargeResponseModel;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResponseParser {

    /**
     * Listener called when the ok button of the info dialog is pressed
     */
    private AlertDialogMessage.AlertDialogListener alertDialogListener;
    private AlertDialogMessage alertDialogMessage;
    /**
     * Activity global Activity instance
     */
    private Activity activity;
    /**
     * Context global Context instance
     */
    private Context context;
    /**
     * Gson global Gson instance
     */
    private Gson gson;
    /**
     * CommonInfoDialog variable for showing common Information message
     */
    private CommonInfoDialog commonInfoDialog;
    /**
     * Toasts are on by default. The other display flags start false, so without any setter an
     * error appears as a short toast.
     */
    private boolean isToShowToast = true;
    /**
     * When true, errors and successes are reported to the caller without any UI. The 401 and
     * offline cases are the exceptions.
     */
    private boolean showNoErrorToast;
    /**
     * A dialog takes priority over a toast when both flags are on.
     */
    private boolean showErrorDialog;
    private boolean showErrorToast;
    /**
     * This is where a message goes only when toasts are off and no dialog is used.
     */
    private TextView txtErrorMsg;

    /**
     * Instantiates a new Response parser.
     *
     * @param activity instance
     */
    public ResponseParser(Activity activity) {
        this.activity = activity;
        // The application context is kept for preferences and the login intent, while the activity
        // itself is used for toasts and dialogs.
        context = activity.getApplicationContext();
        gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    /**
     * Instantiates a new Response parser.
     *
     * @param context instance
     */
    public ResponseParser(Context context) {
        // Built this way, activity stays null. Every branch that shows a toast or dialog checks
        // for it, except the HTML and empty-place toasts.
        this.context = context;
        gson = new Gson();
        alertDialogMessage = new AlertDialogMessage();
    }

    /**
     * Once set, this listener replaces the built-in logout on the dialog's OK button.
     */
    public void setAlertDialogListener(AlertDialogMessage.AlertDialogListener alertDialogListener) {
        this.alertDialogListener = alertDialogListener;
    }

    public void setTxtErrorMsg(TextView txtErrorMsg) {
        this.txtErrorMsg = txtErrorMsg;
    }

    /**
     * Passing false sends messages to the TextView set with setTxtErrorMsg instead of a toast.
     */
    public void setToShowErrorToast(boolean toShowErrorToast) {
        this.isToShowToast = toShowErrorToast;
    }

    /**
     * Passing true makes parseIntoError and showSuccessMsg return true without showing anything,
     * except in the 401 and offline cases.
     */
    public void setToNoShowErrorToast(boolean toNoShowErrorToast) {
        this.showNoErrorToast = toNoShowErrorToast;
    }

    public void setToShowErrorDialog(boolean isToShowDialog) {
        this.showErrorDialog = isToShowDialog;
    }

    /**
     * This method is to parse the response object for user.
     *
     * @param userJson
     * @return UserModel . This returns UserModel
     */
    public UserModel getUserModel(String userJson) {
        UserModel userModel = null;
        // The model is built only when parseIntoError finds no error, so null means an error was
        // shown or suppressed.
        if (!parseIntoError(userJson)) {
            userModel = gson.fromJson(userJson, UserModel.class);
        }
        return userModel;
    }

    /**
     * This method is to parse the response object for the estimated fare.
     *
     * @param userJson
     * @return EstimateFareResponseModel . This returns EstimateFareResponseModel
     */
    public EstimateFareResponseModel getEstimateFareResponseModel(String userJson) {
        EstimateFareResponseModel estimateFareResponseModel = null;
        if (!parseIntoError(userJson)) {
            estimateFareResponseModel = gson.fromJson(userJson, EstimateFareResponseModel.class);
        }
        return estimateFareResponseModel;
    }

    /**
     * This method is to parse the response object for booking status.
     *
     * @param userJson
     * @return BookingStatusResponseModel . This returns BookingStatusResponseModel
     */
    public BookingStatusResponseModel getBookingStatusResponse(String userJson) {
        BookingStatusResponseModel bookingStatusResponseModel = null;
        if (!parseIntoError(userJson)) {
            bookingStatusResponseModel = gson.fromJson(userJson, BookingStatusResponseModel.class);
        }
        return bookingStatusResponseModel;
    }

    /**
     * This method is to parse the response object for trip invoice.
     *
     * @param messagejson
     * @return TripInvoiceModel . This returns TripInvoiceModel
     */
    public TripInvoiceModel getTripInvoiceModel(String messagejson) {
        TripInvoiceModel tripInvoiceModel = null;
        if (!parseIntoError(messagejson)) {
            tripInvoiceModel = gson.fromJson(messagejson, TripInvoiceModel.class);
        }
        return tripInvoiceModel;
    }

    /**
     * This method is to parse the response object for Success.
     *
     * @param messagejson
     * @return MessageModel . This returns MessageModel
     */
    public MessageModel getSuccessModel(String messagejson) {
        MessageModel messageModel = null;
        if (!parseIntoError(messagejson)) {
            messageModel = gson.fromJson(messagejson, MessageModel.class);
        }
        return messageModel;
    }

    /**
     * This method is to parse the response object for credit balance.
     *
     * @param messagejson
     * @return CreditApiModel . This returns CreditApiModel
     */
    public CreditApiModel getCreditBalanceModel(String messagejson) {
        CreditApiModel messageModel = null;
        if (!parseIntoError(messagejson)) {
            messageModel = gson.fromJson(messagejson, CreditApiModel.class);
        }
        return messageModel;
    }

    /**
     * This method is to parse the response object for error.
     *
     * @param messagejson
     * @return MessageModel . This returns MessageModel
     */
    public MessageModel getErrorModel(String messagejson) {
        // Parses without the error check, so an error body maps straight onto MessageModel. Any
        // parse exception is logged and null is returned.
        MessageModel messageModel = null;
        try {
            messageModel = gson.fromJson(messagejson, MessageModel.class);
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
        return messageModel;
    }

    /**
     * This method is to parse the response object for current job.
     *
     * @param messagejson
     * @return TourDetailModel . This returns TourDetailModel
     */
    public TourDetailModel getCurrentJobModel(String messagejson) {
        TourDetailModel jobBookingHistoryModel = null;
        if (!parseIntoError(messagejson)) {
            jobBookingHistoryModel = gson.fromJson(messagejson, TourDetailModel.class);
        }
        return jobBookingHistoryModel;
    }

    /**
     * This method is to parse the response object for nearby cars.
     *
     * @param messagejson
     * @return ArrayList<NearbyCarsModel> . This returns ArrayList<NearbyCarsModel>
     */
    public ArrayList<NearbyCarsModel> getNearbyCarsModel(String messagejson) {
        ArrayList<NearbyCarsModel> nearbyCarsList = null;
        if (!parseIntoError(messagejson)) {
            Type stateType = new TypeToken<List<NearbyCarsModel>>() {
            }.getType();
            // Gson builds an ArrayList for a List type by default, which is what makes this cast
            // hold. The same applies to the other list getters below.
            nearbyCarsList = (ArrayList<NearbyCarsModel>) gson.fromJson(messagejson, stateType);
        }
        return nearbyCarsList;
    }

    /**
     * This method is to parse the response object for favourite drivers.
     *
     * @param messageJson
     * @return ArrayList<FavouriteDriverModel> . This returns ArrayList<FavouriteDriverModel>
     */
    public ArrayList<FavouriteDriverModel> getDriverList(String messageJson) {
        ArrayList<FavouriteDriverModel> favouriteDriverModels = null;
        if (!parseIntoError(messageJson)) {
            Type type = new TypeToken<List<FavouriteDriverModel>>() {
            }.getType();
            favouriteDriverModels = (ArrayList<FavouriteDriverModel>) gson.fromJson(messageJson, type);
        }
        return favouriteDriverModels;
    }

    /**
     * This method is to parse the response object for transaction history.
     *
     * @param messageJson
     * @return ArrayList<TransactionHistoryModel> . This returns ArrayList<TransactionHistoryModel>
     */
    public ArrayList<TransactionHistoryModel> getTransactionHistoryResponse(String messageJson) {
        ArrayList<TransactionHistoryModel> transactionHistoryModels = null;
        if (!parseIntoError(messageJson)) {
            Type transactionModels = new TypeToken<List<TransactionHistoryModel>>() {
            }.getType();
            transactionHistoryModels = (ArrayList<TransactionHistoryModel>) gson.fromJson(messageJson, transactionModels);
        }
        return transactionHistoryModels;
    }

    /**
     * This method is to parse the response object for recharge history.
     *
     * @param messageJson
     * @return RechargeListModel . This returns RechargeListModel
     */
    public RechargeListModel getRechargeHistoryResponse(String messageJson) {
        RechargeListModel chargesModel = null;
        if (!parseIntoError(messageJson)) {
            chargesModel = gson.fromJson(messageJson, RechargeListModel.class);
        }
        return chargesModel;
    }

    /**
     * This method is to parse the response object for charges.
     *
     * @param messagejson
     * @return ChargesModel . This returns ChargesModel
     */
    public ChargesModel getChargesModel(String messagejson) {
        ChargesModel chargesModel = null;
        if (!parseIntoError(messagejson)) {
            chargesModel = gson.fromJson(messagejson, ChargesModel.class);
        }
        return chargesModel;
    }

    /**
     * This method is to parse the response object for contact us.
     *
     * @param messagejson
     * @return ContactUsModel . This returns ContactUsModel
     */
    public ContactUsModel getContactUsModel(String messagejson) {
        ContactUsModel contactUsModel = null;
        if (!parseIntoError(messagejson)) {
            // Uses a fresh Gson instance. It behaves the same as the shared field, since no custom
            // settings are used.
            contactUsModel = new Gson().fromJson(messagejson, ContactUsModel.class);
        }
        return contactUsModel;
    }

    /**
     * This method is to parse the response object for car list.
     *
     * @param messagejson
     * @return ArrayList<FareDetailModel> . This returns ArrayList<FareDetailModel>
     */
    public ArrayList<FareDetailModel> getCarTypeList(String messagejson) {
        ArrayList<FareDetailModel> fareDetailList = null;
        if (!parseIntoError(messagejson)) {
            Type stateType = new TypeToken<List<FareDetailModel>>() {
            }.getType();
            fareDetailList = (ArrayList<FareDetailModel>) gson.fromJson(messagejson, stateType);
        }
        return fareDetailList;
    }

    /**
     * This method is to parse the response object for fare details.
     *
     * @param messagejson
     * @return FareDetailModel . This returns FareDetailModel
     */
    public FareDetailModel getFareModel(String messagejson) {
        FareDetailModel fareDetailModel = null;
        if (!parseIntoError(messagejson)) {
            fareDetailModel = gson.fromJson(messagejson, FareDetailModel.class);
        }
        return fareDetailModel;
    }

    /**
     * This method is to parse the response object for driver's location.
     *
     * @param messagejson
     * @return DriverLocationModel . This returns DriverLocationModel
     */
    public DriverLocationModel getDriverLocationModel(String messagejson) {
        DriverLocationModel driverLocationModel = null;
        if (!parseIntoError(messagejson)) {
            driverLocationModel = gson.fromJson(messagejson, DriverLocationModel.class);
        }
        return driverLocationModel;
    }

    /**
     * This method is to parse the response object for admin locations.
     *
     * @param messageJson
     * @return ArrayList<AdminLocationModel> . This returns ArrayList<AdminLocationModel>
     */
    public ArrayList<AdminLocationModel> getAdminLocationList(String messageJson) {
        ArrayList<AdminLocationModel> adminLocationModels = null;
        if (!parseIntoError(messageJson)) {
            Type bookingHistoryType = new TypeToken<List<AdminLocationModel>>() {
            }.getType();
            adminLocationModels = (ArrayList<AdminLocationModel>) gson.fromJson(messageJson, bookingHistoryType);
        }
        return adminLocationModels;
    }

    /**
     * This method is to parse the response object for booking history list.
     *
     * @param messageJson
     * @return ArrayList<TourDetailModel> . This returns ArrayList<TourDetailModel>
     */
    public ArrayList<TourDetailModel> getPassengerBookingHistoryList(String messageJson) {
        ArrayList<TourDetailModel> passBookingHistoryList = null;
        if (!parseIntoError(messageJson)) {
            Type bookingHistoryType = new TypeToken<List<TourDetailModel>>() {
            }.getType();
            passBookingHistoryList = (ArrayList<TourDetailModel>) gson.fromJson(messageJson, bookingHistoryType);
        }
        return passBookingHistoryList;
    }

    /**
     * This method is to parse the response object into a MixResponseModel.
     *
     * @param messageJson
     * @return MixResponseModel . This returns MixResponseModel
     */
    public MixResponseModel getResponseModel(String messageJson) {
        MixResponseModel mixResponseModel = null;
        if (!parseIntoError(messageJson)) {
            mixResponseModel = gson.fromJson(messageJson, MixResponseModel.class);
        }
        return mixResponseModel;
    }

    /**
     * This method is to parse the response object for tour response.
     *
     * @param messageJson
     * @return TourResponseModel . This returns TourResponseModel
     */
    public TourResponseModel getTourResponseModel(String messageJson) {
        TourResponseModel tourResponseModel = null;
        if (!parseIntoError(messageJson)) {
            tourResponseModel = gson.fromJson(messageJson, TourResponseModel.class);
        }
        return tourResponseModel;
    }

    /**
     * This method is to parse the response object for favourites location.
     *
     * @param messageJson
     * @return ArrayList<FavouriteLocationModel> . This returns ArrayList<FavouriteLocationModel>
     */
    public ArrayList<FavouriteLocationModel> getFavLocationsList(String messageJson) {
        ArrayList<FavouriteLocationModel> favouriteLocationModels = null;
        if (!parseIntoError(messageJson)) {
            Type type = new TypeToken<List<FavouriteLocationModel>>() {
            }.getType();
            favouriteLocationModels = (ArrayList<FavouriteLocationModel>) gson.fromJson(messageJson, type);
        }
        return favouriteLocationModels;
    }

    /**
     * This method is to parse the response object for get place map model.
     *
     * @param messageJson
     * @return PlaceMapModel . This returns PlaceMapModel
     */
    public PlaceMapModel getPlaceMapModel(String messageJson) {
        PlaceMapModel model = null;
        if (!parseIntoError(messageJson)) {
            PlaceMapModel placeMapModel = gson.fromJson(messageJson, PlaceMapModel.class);
            // A result with no predictions is treated like a failed request: null is returned and
            // a toast is shown. This toast uses activity, so it needs the Activity constructor.
            if (null != placeMapModel && null != placeMapModel.getPredictionList() && placeMapModel.getPredictionList().size() > 0) {
                model = placeMapModel;
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_place_suggestion), Toast.LENGTH_SHORT).show();
            }
        }
        return model;
    }

    /**
     * This method is to parse the response object for geocode results.
     *
     * @param messageJson
     * @return GeoCodeModel . This returns GeoCodeModel
     */
    public GeoCodeModel getGeoCodeModel(String messageJson) {
        GeoCodeModel model = null;
        if (!parseIntoError(messageJson)) {
            GeoCodeModel geoCodeModel = new Gson().fromJson(messageJson, GeoCodeModel.class);
            // Same rule as for place predictions: an empty or missing result list gives null plus
            // a toast, and this also needs an Activity.
            if (null != geoCodeModel && null != geoCodeModel.getResultGeoCodeList() && geoCodeModel.getResultGeoCodeList().size() > 0) {
                model = geoCodeModel;
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_place_suggestion), Toast.LENGTH_SHORT).show();
            }
        }
        return model;
    }

    /**
     * This method is to parse the response object for notification history.
     *
     * @param messageJson
     * @return NotificationHistoryModel . This returns NotificationHistoryModel
     */
    public NotificationHistoryModel getNotificationHistoryModel(String messageJson) {
        NotificationHistoryModel notificationHistoryModel = null;
        if (!parseIntoError(messageJson)) {
            notificationHistoryModel = new Gson().fromJson(messageJson, NotificationHistoryModel.class);
        }
        return notificationHistoryModel;
    }

    public ExpireResponseModel getExpireResponseModel(String messagejson) {
        ExpireResponseModel expireResponseModel = null;
        if (!parseIntoError(messagejson)) {
            expireResponseModel = gson.fromJson(messagejson, ExpireResponseModel.class);
        }
        return expireResponseModel;
    }

    /**
     * This method is to parse the response object for error messages.
     *
     * @param messageJson
     * @return boolean . This returns boolean true or false
     */
    private boolean parseIntoError(String messageJson) {
        boolean isError = false;
        try {
            // A body containing this HTML page marker counts as an error and gets a long toast.
            // No MessageModel parsing is tried for it.
            if (messageJson.contains("<!doctype html><html")) {
                isError = true;
                Toast.makeText(activity, activity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                MessageModel messageModel;
                try {
                    // Gson throws JsonSyntaxException when the body is a JSON array rather than an
                    // object. So list responses land here and count as "not an error", which lets
                    // the list getters go on to parse them. Any other malformed body also returns
                    // false here.
                    messageModel = gson.fromJson(messageJson, MessageModel.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return isError;
                }
                // Only the types "error" and "ERROR-BUSSINESS" count as errors, compared
                // case-insensitively. Any other type, or a missing type, makes the method return
                // false and the caller parses the body as a normal model.
                if (null != messageModel && null != messageModel.getType() && (messageModel.getType().equalsIgnoreCase("error") || messageModel.getType()
                        .equalsIgnoreCase("ERROR-BUSSINESS"))) {
                    isError = true;
                    // The messages are joined with commas and the trailing comma is dropped. For
                    // example, ["Invalid card","Try again"] gives "Invalid card,Try again", and a
                    // null or empty list gives "".
                    String msg = "";
                    if (null != messageModel.getMessages()) {
                        for (String ms : messageModel.getMessages())
                            msg += ms + ",";
                    }
                    if (msg.lastIndexOf(',') != -1) {
                        msg = msg.substring(0, msg.lastIndexOf(','));
                    }
                    // Status 401 is checked before any display flag, so the session-expired dialog
                    // is shown even when showNoErrorToast is set. The method returns true even
                    // when there is no activity to show the dialog.
                    if (messageModel.getStatusCode() == 401) {
                        if (activity != null) {
                            showDialog(activity.getString(R.string.session_expired), "invalid_session", false);
                        }
                        return true;
                    } else if (activity != null && !NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } else if (showNoErrorToast) {
                        return true;
                    } else if (activity != null && showErrorDialog) {
                        showDialog(msg, "", false);
                    } else if (activity != null && isToShowToast) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // This is the last fallback, reached only when toasts are turned off with
                        // setToShowErrorToast(false) and no dialog applies. If no TextView was
                        // set, the error is shown nowhere.
                        if (null != txtErrorMsg) {
                            txtErrorMsg.setVisibility(View.VISIBLE);
                            txtErrorMsg.setText(msg);
                        }
                    }
                    isError = true;
                }
            }
        } catch (Exception e) {
        }
        return isError;
    }

    /**
     * This method is to parse the response object for success messages.
     *
     * @param messagejson
     * @return boolean . This returns boolean true or false
     */
    public boolean showSuccessMsg(String messagejson) {
        boolean isError = false;
        MessageModel messageModel;
        try {
            messageModel = gson.fromJson(messagejson, MessageModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return isError;
        }
        if (null != messageModel && null != messageModel.getType() && messageModel.getType().equalsIgnoreCase("SUCCESS")) {
            String msg = "";
            if (null != messageModel.getMessages()) {
                for (String ms : messageModel.getMessages())
                    msg += ms + ",";
            }
            if (msg.lastIndexOf(',') != -1) {
                msg = msg.substring(0, msg.lastIndexOf(','));
            }
            // As with errors, showNoErrorToast suppresses display but still reports true.
            if (showNoErrorToast) {
                return true;
            } else if (activity != null && showErrorDialog) {
                showDialog(msg, "", false);
            } else if (activity != null && isToShowToast) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            } else {
                if (null != txtErrorMsg) {
                    txtErrorMsg.setVisibility(View.VISIBLE);
                    txtErrorMsg.setText(msg);
                }
            }
            isError = true;
        }
        return isError;
    }

    /**
     * This method is to parse the response object for get booking id messages.
     *
     * @param jsonresponse
     * @return BookingResponseModel . This returns BookingResponseModel.
     */
    public BookingResponseModel getBookingResponseModel(String jsonresponse) {
        BookingResponseModel bookingResponseModel = null;
        if (!parseIntoError(jsonresponse)) {
            bookingResponseModel = gson.fromJson(jsonresponse, BookingResponseModel.class);
        }
        return bookingResponseModel;
    }

    /**
     * This method is to parse the response object for driver wallet response.
     *
     * @param jsonresponse
     * @return DriverWalletHistoryResponseModel . This returns DriverWalletHistoryResponseModel.
     */
    public DriverWalletHistoryResponseModel getDriverWalletHistoryResponseModel(String jsonresponse) {
        // The wrapper returned here is never null. Only the inner list is null, either on an error
        // response or when Gson returns null.
        DriverWalletHistoryResponseModel driverWalletHistoryResponseModel = new DriverWalletHistoryResponseModel();
        List<DriverTopUpHistoryModel> driverTopUpHistoryModels = null;
        // The TypeToken is built before the error check because it is needed only for the parse.
        // Building it has no side effects.
        Type stateType = new TypeToken<List<DriverTopUpHistoryModel>>() {
        }.getType();
        if (!parseIntoError(jsonresponse)) {
            driverTopUpHistoryModels = gson.fromJson(jsonresponse, stateType);
        }
        driverWalletHistoryResponseModel.setDriverTopUpHistoryModels(driverTopUpHistoryModels);
        return driverWalletHistoryResponseModel;
    }

    /**
     * This method is to parse the response object for EDIT profile results.
     *
     * @param messagejson
     * @return EditProfileResponseModel . This returns EditProfileResponseModel
     */
    public EditProfileResponseModel getEditProfileResponseModel(String messagejson) {
        EditProfileResponseModel editProfileResponseModel = null;
        if (!parseIntoError(messagejson)) {
            editProfileResponseModel = gson.fromJson(messagejson, EditProfileResponseModel.class);
        }
        return editProfileResponseModel;
    }

    /**
     * This method is to parse the response object for user images.
     *
     * @param messagejson
     * @return String
     */
    public String getUserImageUploadResponseModel(String messagejson) {

        String profileImageURL = "";
        Logger.debug("jsonvallll" + messagejson);
        // Returns "" both for an error response and when "profileImageURL" is missing, because
        // JSONException is caught.
        if (!parseIntoError(messagejson)) {
            try {
                // nextValue() returns a JSONObject only for a body that starts with "{". The cast
                // relies on that.
                JSONObject jsonObject = (JSONObject) new JSONTokener(messagejson).nextValue();
                profileImageURL = jsonObject.getString("profileImageURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return profileImageURL;
    }

    /**
     * This method is to parse the response object for add card auth result.
     *
     * @param messagejson
     * @return AddCardAuthoResponseModel . This returns AddCardAuthoResponseModel
     */
    public AddCardAuthoResponseModel getAddCardAuthoResponseModel(String messagejson) {
        AddCardAuthoResponseModel authoResponseModel = null;
        if (!parseIntoError(messagejson)) {
            authoResponseModel = gson.fromJson(messagejson, AddCardAuthoResponseModel.class);
        }
        return authoResponseModel;
    }

    /**
     * This method is to parse the response object for pre booking.
     *
     * @param messagejson
     * @return PreBookingResponseModel . This returns PreBookingResponseModel
     */
    public PreBookingResponseModel getPreBookingResponseModel(String messagejson) {
        PreBookingResponseModel messageModel = null;
        if (!parseIntoError(messagejson)) {
            messageModel = gson.fromJson(messagejson, PreBookingResponseModel.class);
        }
        return messageModel;
    }

    public GooglePredictionModel getGooglePredictionModel(String messagejson) {
        GooglePredictionModel tempMdel = null;
        if (!parseIntoError(messagejson)) {
            tempMdel = gson.fromJson(messagejson, GooglePredictionModel.class);
        }
        return tempMdel;
    }

    public MinMaxTimeModel getTimeModel(String messageJson) {
        MinMaxTimeModel tempMdel = null;
        if (!parseIntoError(messageJson)) {
            tempMdel = gson.fromJson(messageJson, MinMaxTimeModel.class);
        }
        return tempMdel;
    }

    /**
     * Same comma joining as parseIntoError. The messageModel must not be null, although a null
     * message list gives "".
     */
    public String getMessage(MessageModel messageModel) {
        String msg = "";
        if (null != messageModel.getMessages()) {
            for (String ms : messageModel.getMessages())
                msg += ms + ",";
        }
        if (msg.lastIndexOf(',') != -1) {
            msg = msg.substring(0, msg.lastIndexOf(','));
        }
        return msg;
    }

    /**
     * This method is to parse the response object for state list.
     *
     * @param messageJson
     * @return StateModel . This returns StateModel
     */
    public ArrayList<StateModel> getStateModelList(String messageJson) {
        ArrayList<StateModel> stateList = null;
        if (!parseIntoError(messageJson)) {
            Type stateType = new TypeToken<List<StateModel>>() {
            }.getType();
            stateList = (ArrayList<StateModel>) gson.fromJson(messageJson, stateType);
        }
        return stateList;
    }

    /**
     * This method is to parse the response object for city list.
     *
     * @param messageJson
     * @return CityModel . This returns cityList
     */
    public ArrayList<CityModel> getCityModelList(String messageJson) {
        ArrayList<CityModel> citiesList = null;
        if (!parseIntoError(messageJson)) {
            Type stateType = new TypeToken<List<CityModel>>() {
            }.getType();
            citiesList = (ArrayList<CityModel>) gson.fromJson(messageJson, stateType);
        }
        return citiesList;
    }

    /**
     * This method is to parse the response object for previous destination list.
     *
     * @param messageJson
     * @return ArrayList<PreviousDestinationList> . This returns ArrayList<PreviousDestinationList>
     */
    public ArrayList<PreviousDestinationList> getDestinationList(String messageJson) {
        ArrayList<PreviousDestinationList> citiesList = null;
        if (!parseIntoError(messageJson)) {
            Type stateType = new TypeToken<List<PreviousDestinationList>>() {
            }.getType();
            citiesList = (ArrayList<PreviousDestinationList>) gson.fromJson(messageJson, stateType);
        }
        return citiesList;
    }

    public ArrayList<GooglePlaceModel> getGooglePlaceList(String messageJson) {
        ArrayList<GooglePlaceModel> citiesList = null;
        if (!parseIntoError(messageJson)) {
            Type stateType = new TypeToken<List<GooglePlaceModel>>() {
            }.getType();
            citiesList = (ArrayList<GooglePlaceModel>) gson.fromJson(messageJson, stateType);
        }
        return citiesList;
    }

    /**
     * This method is to show an info dialog with the given message.
     *
     * @param msg
     * @param typeSession
     * @param isCancelable
     */
    private void showDialog(String msg, String typeSession, boolean isCancelable) {
        dismissEarlierDialog();
        // The typeSession string travels with the dialog and comes back as msgType in
        // DialogDelegate.
        commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg, typeSession, new
                DialogDelegate());
        commonInfoDialog.show();
        // The session-expired dialog is passed false, so it can only be closed with the OK button.
        // That makes DialogDelegate run.
        commonInfoDialog.setCancelable(isCancelable);
    }

    /**
     * This method is to dismiss the dialog shown earlier.
     */
    private void dismissEarlierDialog() {
        if (null != commonInfoDialog && commonInfoDialog.isShowing()) {
            commonInfoDialog.dismiss();
        }
    }

    public DashboardModel getDriverDashboardModel(String messageJson) {
        DashboardModel driverDashboardModel = null;
        if (!parseIntoError(messageJson)) {
            driverDashboardModel = new Gson().fromJson(messageJson, DashboardModel.class);
        }
        return driverDashboardModel;
    }

    public DriverRechargeModel getDriverRechargeModel(String messageJson) {
        DriverRechargeModel driverRechargeModel = null;
        if (!parseIntoError(messageJson)) {
            driverRechargeModel = new Gson().fromJson(messageJson, DriverRechargeModel.class);
        }
        return driverRechargeModel;
    }

    public DriverRechargeHistoryListModel getDriverRechargeHistoryModel(String messageJson) {
        DriverRechargeHistoryListModel driverRechargeHistoryListModel = null;
        if (!parseIntoError(messageJson)) {
            driverRechargeHistoryListModel = new Gson().fromJson(messageJson, DriverRechargeHistoryListModel.class);
        }
        return driverRechargeHistoryListModel;
    }

    public AppSettingsModel getAppSettingsModel(String messageJson) {
        AppSettingsModel appSettingsModel = null;
        if (!parseIntoError(messageJson)) {
            appSettingsModel = gson.fromJson(messageJson, AppSettingsModel.class);
        }
        return appSettingsModel;
    }

    public RSAResponseModel getRSAResponseModel(String messageJson) {
        RSAResponseModel rsaResponseModel = null;
        if (!parseIntoError(messageJson)) {
            rsaResponseModel = new Gson().fromJson(messageJson, RSAResponseModel.class);
        }
        return rsaResponseModel;
    }

    public PendingPaymentResponseModel getPendingPaymentResponseModel(String messageJson) {
        PendingPaymentResponseModel pendingPaymentResponseModel = null;
        if (!parseIntoError(messageJson)) {
            pendingPaymentResponseModel = new Gson().fromJson(messageJson, PendingPaymentResponseModel.class);
        }
        return pendingPaymentResponseModel;
    }

    public PendingPaymentDetailsModel getPendingPaymentDetailsModel(String messageJson) {
        PendingPaymentDetailsModel pendingPaymentDetailsModel = null;
        if (!parseIntoError(messageJson)) {
            pendingPaymentDetailsModel = new Gson().fromJson(messageJson, PendingPaymentDetailsModel.class);
        }
        return pendingPaymentDetailsModel;
    }

    /**
     * Parses the location service response without error handling; returns null when parsing fails.
     */
    public LocationServiceModel getLocationServiceResponseModel(String messageJson) {
        LocationServiceModel locationServiceResponseModel = null;
        try {
            locationServiceResponseModel = new Gson().fromJson(messageJson, LocationServiceModel.class);
        } catch (Exception e) {
        }
        return locationServiceResponseModel;
    }

    /**
     * Handles the ok button of the info dialog; an invalid session clears the user data and opens the login screen.
     */
    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String msgType) {
            // A listener set on this parser takes over the OK button completely. Invalid-session
            // handling below is then skipped.
            if (alertDialogListener != null) {
                alertDialogListener.onAlertDialogOkButtonListener();
            } else {
                // Only "invalid_session" triggers a logout. Plain error dialogs pass "" and do
                // nothing on OK.
                if (msgType.equalsIgnoreCase("invalid_session")) {
                    AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
                    // Stored data is cleared and the activity stack emptied before the login
                    // screen starts. That way the login screen is the only thing left.
                    appPreferenceManager.clearAllData();
                    DeviceUtils deviceUtils = new DeviceUtils();
                    deviceUtils.clearActivityStack();
                    Intent intent = new Intent(context, LoginChooserActivity.class);
                    // The context may be the application context, which is not an Activity.
                    // Starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * Clears stored data and opens the login screen. Unlike DialogDelegate, it does not clear the
     * activity stack.
     */
    private class InvalidSessionAlertDialogOkButtonListener implements AlertDialogMessage.AlertDialogListener {
        @Override
        public void onAlertDialogOkButtonListener() {
            AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
            // Data is cleared before the login intent starts, so login begins with no stored user.
            appPreferenceManager.clearAllData();
            Intent intent = new Intent(context, LoginChooserActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public GetTransactionStatusResponseModel getTransactionStatusModel(String messageJson) {
        GetTransactionStatusResponseModel messageModel = null;
        if (!parseIntoError(messageJson)) {
            messageModel = gson.fromJson(messageJson, GetTransactionStatusResponseModel.class);
        }
        return messageModel;
    }

    public WalletRechargeResponseModel getRechargeResponseModel(String messageJson) {
        WalletRechargeResponseModel rechargeResponseModel = null;
        if (!parseIntoError(messageJson)) {
            rechargeResponseModel = gson.fromJson(messageJson, WalletRechargeResponseModel.class);
        }
        return rechargeResponseModel;
    }

    public AddLocationResponseModel getAddLocationResponseModel(String messageJson) {
        AddLocationResponseModel addLocationResponseModel = null;
        if (!parseIntoError(messageJson)) {
            addLocationResponseModel = gson.fromJson(messageJson, AddLocationResponseModel.class);
        }
        return addLocationResponseModel;
    }

    public WalletRechargeResponseModel getWalletRechargeResponse(String messageJson) {
        WalletRechargeResponseModel rechargeResponseModel = null;
        if (!parseIntoError(messageJson)) {
            rechargeResponseModel = new Gson().fromJson(messageJson, WalletRechargeResponseModel.class);
        }
        return rechargeResponseModel;
    }

    public CCAvenueWalletTransactionModel getCCAvenueWalletStatusResponseModel(String jsonResponse) {
        CCAvenueWalletTransactionModel ccAvenueWalletTransactionModel = null;
        if (!parseIntoError(jsonResponse)) {
            ccAvenueWalletTransactionModel = gson.fromJson(jsonResponse, CCAvenueWalletTransactionModel.class);
        }
        return ccAvenueWalletTransactionModel;
    }

    public NearbyCarResponseModel getNearbyCarsResponseModel(String messagejson) {
        NearbyCarResponseModel nearbyCarResponseModel = null;
        if (!parseIntoError(messagejson)) {
            nearbyCarResponseModel = gson.fromJson(messagejson, NearbyCarResponseModel.class);
        }
        return nearbyCarResponseModel;
    }

    public EmergencyModel getEmergencyModel(String jsonResponse) {
        EmergencyModel emergencyModel = null;
        if (!parseIntoError(jsonResponse)) {
            emergencyModel = gson.fromJson(jsonResponse, EmergencyModel.class);
        }
        return emergencyModel;
    }

    /**
     * A null return means an error response. An empty JSON array gives an empty list.
     */
    public ArrayList<LocationDetailResponseModel> getLocationDetailsResponseModel(String messageJson) {
        ArrayList<LocationDetailResponseModel> locationList = null;
        if (!parseIntoError(messageJson)) {
            Type stateType = new TypeToken<List<LocationDetailResponseModel>>() {
            }.getType();
            locationList = (ArrayList<LocationDetailResponseModel>) gson.fromJson(messageJson, stateType);
        }
        return locationList;
    }

    public List<MultipleCardDetailsModel> getMultipleCardDetailsResponseModel(String messagejson) {
        List<MultipleCardDetailsModel> multipleCardDetailsModel = null;
        // No error check is done here. An error object body cannot become a list, so the exception
        // is printed and null is returned.
        try {
            multipleCardDetailsModel = gson.fromJson(messagejson, new TypeToken<ArrayList<MultipleCardDetailsModel>>() {
            }.getType());
        } catch (Exception e) {
            System.out.print("" + e.toString());
        }
        return multipleCardDetailsModel;
    }

    public RentalFareListResponseModel getRentalFareListResponseModel(String messageJson) {
        RentalFareListResponseModel rentalFareListResponseModel = null;
        if (!parseIntoError(messageJson)) {
            rentalFareListResponseModel = new Gson().fromJson(messageJson, RentalFareListResponseModel.class);
        }
        return rentalFareListResponseModel;
    }


    public RentalFareDetailsListResponseModel getRentalFareDetailsListResponseModel(String messageJson) {
        RentalFareDetailsListResponseModel rentalFareDetailsListResponseModel = null;
        if (!parseIntoError(messageJson)) {
            rentalFareDetailsListResponseModel = new Gson().fromJson(messageJson, RentalFareDetailsListResponseModel.class);
        }
        return rentalFareDetailsListResponseModel;
    }

    public RentalFareDetailsModel getRentalPackageModel(String messageJson) {
        RentalFareDetailsModel rentalFareDetailsModel = null;
        if (!parseIntoError(messageJson)) {
            rentalFareDetailsModel = new Gson().fromJson(messageJson, RentalFareDetailsModel.class);
        }
        return rentalFareDetailsModel;
    }


    public RentalFareDetailsModel getRentalPackageDetailResponseModel(String messageJson) {
        RentalFareDetailsModel rentalPackageDetailModel = null;
        if (!parseIntoError(messageJson)) {
            rentalPackageDetailModel = new Gson().fromJson(messageJson, RentalFareDetailsModel.class);
        }
        return rentalPackageDetailModel;
    }

    public HeatMapResponseModel getHeatMapResponseModel(String messagejson) {
        HeatMapResponseModel heatMapResponseModel = null;
        if (!parseIntoError(messagejson)) {
            heatMapResponseModel = gson.fromJson(messagejson, HeatMapResponseModel.class);
        }
        return heatMapResponseModel;
    }

    public DirectPayOnlinePendingPaymentResponseModel getDirectPayOnlinePendingPaymentResponseModel(String messageJson) {
        DirectPayOnlinePendingPaymentResponseModel pendingPaymentResponseModel = null;
        if (!parseIntoError(messageJson)) {
            pendingPaymentResponseModel = new Gson().fromJson(messageJson, DirectPayOnlinePendingPaymentResponseModel.class);
        }
        return pendingPaymentResponseModel;
    }

    public DirectPayOnlinePayNowResponseModel getDirectPayOnlinePayNowResponseModel(String messageJson) {
        DirectPayOnlinePayNowResponseModel directPayOnlinePayNowResponseModel = null;
        if (!parseIntoError(messageJson)) {
            directPayOnlinePayNowResponseModel = new Gson().fromJson(messageJson, DirectPayOnlinePayNowResponseModel.class);
        }
        return directPayOnlinePayNowResponseModel;
    }
}
