/*
 * Hosts the gateway's payment page in a WebView and hands off to the status screen once the
 * gateway sends the browser back. getIntentData must run before initUi, because initUi takes the
 * payment URL and the back URL from the parsed pay-now response. The WebViewClient shows a
 * progress dialog while resources load and dismisses it when a page finishes. When a finished
 * page's URL starts with the back URL, it forwards that URL and the flow extras to
 * DirectPayOnlineTransactionStatusActivity, which reads the transaction id from it.
 */
package com.mitatra.directPayOnline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.model.DirectPayOnlinePayNowResponseModel;
import com.mitatra.ui.AbstractFragmentActivity;

public class DirectPayOnlineWebViewActivity extends AbstractFragmentActivity {

    private Activity activity;
    private DirectPayOnlinePayNowResponseModel payNowResponseJson;
    private WebView webView;
    private String paymentRedirectURL;
    /**
     * The back URL prefix that marks the gateway's return. Nothing is loaded unless both it and
     * the payment URL are non-empty.
     */
    private String serverRedirectUrl;
    private ProgressDialog progressDialog;
    private String pendingPaymentResponseDetails;
    private String tourId;
    private boolean IS_FROM_TOPUP=false;
    private String TOPUP_AMOUNT="";
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_pay_online_webview);
        activity = this;
        getIntentData();
        initUi();
        setStatusBar();
    }

    private void getIntentData() {
        // Extras are read only when the gateway response is present. tourId and the pending JSON
        // are read only for trip payments, so they stay null for top-ups and are forwarded as
        // null.
        if(getIntent().hasExtra("DIRECT_PAY_ONLINE_PAYMENT_GATEWAY_RESPONSE")){
            String dataJson = getIntent().getStringExtra("DIRECT_PAY_ONLINE_PAYMENT_GATEWAY_RESPONSE");
            Gson gson = new Gson();
            payNowResponseJson = gson.fromJson(dataJson,DirectPayOnlinePayNowResponseModel.class);
            IS_FROM_TOPUP = getIntent().getBooleanExtra("IS_FROM_TOPUP", false);
            TOPUP_AMOUNT = getIntent().getStringExtra("TOPUP_AMOUNT");
            if(!IS_FROM_TOPUP) {
                tourId = getIntent().getStringExtra("tourId");
                pendingPaymentResponseDetails = getIntent().getStringExtra("PENDING_PAYMENT_RESPONSE_DETAILS");
            }
        }
    }

    private void initUi(){
        super.initUI();
        txtNotificationCount.setVisibility(View.GONE);
        txtHeader.setText(activity.getResources().getString(R.string.make_payment));
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new TigoWebViewClient());
        webView.clearHistory();
        paymentRedirectURL = payNowResponseJson.getPaymentUrl();
        serverRedirectUrl  = payNowResponseJson.getBackUrl();
        if(!TextUtils.isEmpty(paymentRedirectURL) && !TextUtils.isEmpty(serverRedirectUrl)) {
            webView.loadUrl(paymentRedirectURL);
            // Exposes the interface to page scripts under the name HtmlViewer. Its one method only
            // prints the HTML it receives.
            webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
        }
    }

    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            System.out.println(html); // Print to the Logcat console
        }

    }

    private class TigoWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            try{
                // onLoadResource fires for every resource, but the null check means at most one
                // dialog is ever created. Since the field is never cleared, it is not shown again
                // after the first dismissal.
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(DirectPayOnlineWebViewActivity.this);
                    progressDialog.setMessage(activity.getString(R.string.loading_wait));
                    progressDialog.show();
                }
            } catch(Exception e) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            try {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The gateway redirected back to the server: show the transaction status
                if(url != null && url.startsWith(serverRedirectUrl)) {
                    try {
                        // PAYMENT_REDIRECT_URL carries the full return URL, whose TransID
                        // parameter becomes the status lookup token. The other keys repeat what
                        // this screen received so the status screen follows the same top-up or
                        // trip flow.
                        Bundle bundle = new Bundle();
                        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetails);
                        bundle.putString("tourId", tourId);
                        bundle.putString("PAYMENT_REDIRECT_URL", url);
                        bundle.putBoolean("IS_FROM_TOPUP",IS_FROM_TOPUP);
                        bundle.putString("TOPUP_AMOUNT",TOPUP_AMOUNT);
                        switchToActivity(activity, DirectPayOnlineTransactionStatusActivity.class, bundle);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
            }
        }
    }
}
