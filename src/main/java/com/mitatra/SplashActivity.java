package com.mitatra;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragmentActivity;

/**
 * Launcher. Fetches the app settings and stores them, then opens LoginChooserActivity when no
 * session is stored, PhoneVerificationActivity for an unverified user, DriverMenuActivity for a
 * driver (role "6"), else PassengerMenuActivity. When the call fails, the settings stored at an
 * earlier start serve; with none, the launcher closes once the error is shown.
 */
public class SplashActivity extends AbstractFragmentActivity {
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		activity = this;
		setStatusBar();
		ApiCallAsyncTask appSettingsApiCallAsyncTask = AsyncTaskForRequest.callAppSettingsApiTask(activity, false, new AppSettingsApiCallResult());
		appSettingsApiCallAsyncTask.execute(appSettingsApiCallAsyncTask);
	}

	private void openFirstScreen() {
		if (TextUtils.isEmpty(appPreferenceManager.getSessionKey())) {
			switchToActivity(activity, LoginChooserActivity.class, null);
			return;
		}
		UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
		// as after login: a null verification flag counts as verified, and the role picks the menu
		if (userModel != null && userModel.isVerified() != null && !userModel.isVerified()) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_PASSENGER", !appPreferenceManager.getUserRole().equals("6"));
			switchToActivity(activity, PhoneVerificationActivity.class, bundle);
		} else if (appPreferenceManager.getUserRole().equals("6")) {
			switchToActivity(activity, DriverMenuActivity.class, null);
		} else {
			switchToActivity(activity, PassengerMenuActivity.class, null);
		}
	}

	private class AppSettingsApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String response) {
			// the parser shows an error answer; the settings are stored only when they parse
			AppSettingsModel appSettingsModel = responseParser.getAppSettingsModel(response);
			if (appSettingsModel != null) {
				appPreferenceManager.setAppSettingsData(response);
				openFirstScreen();
			} else if (!TextUtils.isEmpty(appPreferenceManager.getAppSettingsData())) {
				// a failed call goes on with the settings stored at an earlier start
				openFirstScreen();
			} else {
				finish();
			}
		}
	}
}
