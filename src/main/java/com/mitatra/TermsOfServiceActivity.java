/*
 * Shows one of four HTML pages returned by the server in a WebView, chosen by the optional
 * "SCREEN_NAME" extra. onCreate stores the extra before initUI, because initUI starts the request,
 * and the reply callback uses screenName to pick both the page body and the header title. The
 * reply is parsed by a ResponseParser whose error-dialog listener finishes the activity.
 */
package com.mitatra;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mitatra.model.MixResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AlertDialogMessage;

public class TermsOfServiceActivity extends AbstractFragmentActivity {
	private WebView mWebView;
	/**
	 * This is null when the extra is absent. Each comparison puts the constant first and ignores
	 * case, so a null or unknown value falls through to the terms and conditions page.
	 */
	private String screenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_use);

		if (getIntent().hasExtra("SCREEN_NAME")) {
			screenName = getIntent().getStringExtra("SCREEN_NAME");
		}

		initUI();
		setStatusBar();
	}

	@Override
	public void initUI() {
		super.initUI();
		ibtnRight.setVisibility(View.INVISIBLE);
		txtNotificationCount.setVisibility(View.GONE);
		setHeaderTypeface();
		loadWebView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void loadWebView() {
		mWebView = (WebView) findViewById(R.id.wv_terms_of_use);
		// JavaScript is enabled before any content is loaded, so scripts in the returned HTML can
		// run.
		mWebView.getSettings().setJavaScriptEnabled(true);

		callApi();
	}

	private void callApi() {
		// screenName also goes to the request builder, and ApiCallResult receives the JSON reply.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getAboutUsAsyncTaskModel(this, screenName, new ApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	private class ApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String json) {
			// A fresh parser is created for each reply so that its error listener can be set to
			// finish this screen.
			ResponseParser responseParser = new ResponseParser(TermsOfServiceActivity.this);
			responseParser.setAlertDialogListener(new TermsOfServiceActivity.ErrorAlertDialogListener());
			MixResponseModel tempModel = responseParser.getResponseModel(json);
			// A null model leaves the WebView empty and the header text unchanged.
			if (tempModel != null) {
				// without a screen name the terms and conditions are shown
				if ("PRIVACY_POLICY".equalsIgnoreCase(screenName)) {
					// The charset is given as the encoding so non-ASCII text renders correctly.
					mWebView.loadDataWithBaseURL(null, tempModel.getPrivacyPolicy(), "text/html", "UTF-8", null);
					txtHeader.setText(getResources().getString(R.string.privacy_policy));
				} else if ("ABOUT_US".equalsIgnoreCase(screenName)) {
					mWebView.loadDataWithBaseURL(null, tempModel.getAboutUs(), "text/html", "UTF-8", null);
					txtHeader.setText(getResources().getString(R.string.about_us));
				} else if ("REFUND_POLICY".equalsIgnoreCase(screenName)) {
					mWebView.loadDataWithBaseURL(null, tempModel.getRefundPolicy(), "text/html", "UTF-8", null);
					txtHeader.setText(getResources().getString(R.string.refund_policy));
				} else {
					mWebView.loadDataWithBaseURL(null, tempModel.getTermsConditions(), "text/html", "UTF-8", null);
					txtHeader.setText(getResources().getString(R.string.terms_condition));
				}
			}
		}
	}

	private class ErrorAlertDialogListener implements AlertDialogMessage.AlertDialogListener {
		@Override
		public void onAlertDialogOkButtonListener() {
			// Closing the screen on the error dialog's OK avoids leaving an empty page open.
			finish();
		}
	}
}
