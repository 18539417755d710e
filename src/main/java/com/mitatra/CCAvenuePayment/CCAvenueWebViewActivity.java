package com.mitatra.CCAvenuePayment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.CCAvenueCredentialsModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.PendingPaymentDetailsModel;
import com.mitatra.model.PendingPaymentResponseModel;
import com.mitatra.model.RSAResponseModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Pays a pending trip on CCAvenue's page. Opened by PendingPaymentActivity with the RSA key answer
 * (rsa_response) and the pending payment answer (PENDING_PAYMENT_RESPONSE_DETAILS): it posts the
 * order, with the amount encrypted by that key, to the test or live transaction URL of the
 * CCAvenue credentials. When the page returns to CCAVENUE_REDIRECTION_URL the server is asked for
 * the trip's transaction status. Paid: the activity stack is cleared and the menu opens. Unpaid:
 * the message is shown and OK goes back to the pending payment screen.
 */
public class CCAvenueWebViewActivity extends AbstractFragmentActivity {

    /**
     * CCAvenue merchant accounts settle in Indian rupees; the pending payment answer names no
     * currency.
     */
    private static final String CCAVENUE_CURRENCY = "INR";
    private static final String PAYMENT_PAID = "PAYMENT_PAID";
    private static final String PAYMENT_UNPAID = "PAYMENT_UNPAID";

    private Activity activity;
    private WebView webView;
    private ProgressDialog progressDialog;
    private String rsaKey;
    private PendingPaymentDetailsModel pendingPaymentDetailsModel;
    private CCAvenueCredentialsModel ccAvenueCredentialsModel;
    /**
     * The redirect page may finish loading more than once; the status is asked for once.
     */
    private boolean isStatusRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccavenue_webview);
        activity = this;
        initUI();
        setStatusBar();
        if (getIntentData()) {
            postOrder();
        } else {
            displayToastMessage(getString(R.string.something_went_wrong));
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.make_payment));
        txtNotificationCount.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CCAvenueWebViewClient());
    }

    /**
     * Reads the RSA key and the pending trip with its CCAvenue credentials; false when any is
     * missing.
     */
    private boolean getIntentData() {
        String rsaResponse = getIntent().getStringExtra("rsa_response");
        String pendingPaymentResponseDetails = getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
        if (TextUtils.isEmpty(rsaResponse) || TextUtils.isEmpty(pendingPaymentResponseDetails)) {
            return false;
        }
        RSAResponseModel rsaResponseModel = responseParser.getRSAResponseModel(rsaResponse);
        PendingPaymentResponseModel pendingPaymentResponseModel = responseParser
                .getPendingPaymentResponseModel(pendingPaymentResponseDetails);
        if (rsaResponseModel == null || TextUtils.isEmpty(rsaResponseModel.getRsaKey())
                || pendingPaymentResponseModel == null) {
            return false;
        }
        rsaKey = rsaResponseModel.getRsaKey();
        pendingPaymentDetailsModel = pendingPaymentResponseModel.getPendingPaymentDetails();
        ccAvenueCredentialsModel = pendingPaymentResponseModel.getCcAvenueDetails();
        return pendingPaymentDetailsModel != null && ccAvenueCredentialsModel != null;
    }

    /**
     * Posts the order form to CCAvenue: access code, merchant id, the tour id as order id, the
     * redirect and cancel URLs, and enc_val, the encrypted "amount=...&currency=...".
     */
    private void postOrder() {
        String amount = CommonUtils.formatFigureToTwoPlaces(pendingPaymentDetailsModel.getFinalAmountCollected());
        String encryptedValue = encryptOrder("amount=" + amount + "&currency=" + CCAVENUE_CURRENCY);
        if (encryptedValue == null) {
            displayToastMessage(getString(R.string.something_went_wrong));
            finish();
            return;
        }
        String transactionUrl = ccAvenueCredentialsModel.isLiveEnv() ? ccAvenueCredentialsModel.getLiveURL()
                : ccAvenueCredentialsModel.getTestURL();
        String postData = "access_code=" + URLEncoder.encode(ccAvenueCredentialsModel.getAccessCode())
                + "&merchant_id=" + URLEncoder.encode(ccAvenueCredentialsModel.getMerchantId())
                + "&order_id=" + URLEncoder.encode(pendingPaymentDetailsModel.getTourId())
                + "&redirect_url=" + URLEncoder.encode(AbstractApiModel.CCAVENUE_REDIRECTION_URL)
                + "&cancel_url=" + URLEncoder.encode(AbstractApiModel.CCAVENUE_REDIRECTION_CANCEL_URL)
                + "&enc_val=" + URLEncoder.encode(encryptedValue);
        Logger.debug("CCAvenue order " + transactionUrl + " order_id " + pendingPaymentDetailsModel.getTourId());
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.loading_wait));
        progressDialog.show();
        try {
            webView.postUrl(transactionUrl, postData.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RSA (PKCS#1 padding) with the X.509 public key of the RSA answer, Base64 encoded; null when
     * the key cannot be used.
     */
    private String encryptOrder(String order) {
        try {
            byte[] keyBytes = Base64.decode(rsaKey.replaceAll("\\s", ""), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(order.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            Logger.error("CCAvenue order not encrypted " + e);
            return null;
        }
    }

    private void callTransactionStatusApi() {
        ApiCallAsyncTask transactionStatusApiCallAsyncTask = AsyncTaskForRequest.getCCAvenueTransactionStatusApiTask(
                pendingPaymentDetailsModel.getTourId(), activity, new TransactionStatusApiCallResult());
        transactionStatusApiCallAsyncTask.execute(transactionStatusApiCallAsyncTask);
    }

    private void showDialog(String message, String action) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), message, action,
                new PaymentStatusDialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(false);
    }

    /**
     * The trip is paid: every screen behind, the pending payment screen among them, is closed and
     * the menu opens.
     */
    private void goToMenuScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("PAYMENT_COMPLETED", true);
        ApplicationController.getActivityStack().remove(activity);
        clearActivityStack();
        ApplicationController.getActivityStack().add(activity);
        switchToActivity(activity, PassengerMenuActivity.class, bundle);
    }

    private class CCAvenueWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // CCAvenue sends the user back to the server's response page, paid or cancelled.
            if (url != null && url.startsWith(AbstractApiModel.CCAVENUE_REDIRECTION_URL) && !isStatusRequested) {
                isStatusRequested = true;
                callTransactionStatusApi();
            }
        }
    }

    /**
     * Type SUCCESS means the trip is paid. Any other answer is unpaid and its message is shown; a
     * 401 is left to the parser's session dialog.
     */
    private class TransactionStatusApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            responseParser.setToNoShowErrorToast(true);
            MessageModel paidModel = responseParser.getSuccessModel(json);
            if (paidModel != null && "SUCCESS".equalsIgnoreCase(paidModel.getType())) {
                String message = responseParser.getMessage(paidModel);
                showDialog(TextUtils.isEmpty(message) ? getString(R.string.success) : message, PAYMENT_PAID);
                return;
            }
            MessageModel unpaidModel = responseParser.getErrorModel(json);
            if (unpaidModel != null && unpaidModel.getStatusCode() == 401) {
                return;
            }
            String message = unpaidModel != null ? responseParser.getMessage(unpaidModel) : "";
            showDialog(TextUtils.isEmpty(message) ? getString(R.string.transaction_failed) : message, PAYMENT_UNPAID);
        }
    }

    private class PaymentStatusDialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            if (PAYMENT_PAID.equals(action)) {
                goToMenuScreen();
            } else {
                finish();
            }
        }
    }
}
