/*
 * Loads the driver's profile from the server when the screen opens and shows it in read-only
 * fields. getDriverInfo starts an async request with a progress message. Its callback parses the
 * response into userModel, caching the raw response in preferences on success and falling back to
 * the cached user data when parsing yields null. setData then fills the name, email and formatted
 * phone fields, loads the photo or a default image, and fills the country-code spinner from the
 * model's phone code.
 */
package com.mitatra.driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.adapter.CountryCodeAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

import java.text.NumberFormat;
import java.util.Locale;

public class DriverProfileActivity extends AbstractFragmentActivity
{
	private EditText etFirstName, etLastName, etEmailProfile, etMobile;
	private Activity activity;
	int defaultImageWidth;
	private ApiCallAsyncTask driveProfileApiCallAsyncTask;
	private UserModel userModel;
	private NumberFormat formatter;
	
	private Spinner spnCountryCode;
	private SimpleDraweeView imgProfilePic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_driver_profile);
		// initUI must run first, because it sets activity, which getDriverInfo passes to the
		// request builder and uses for the progress message.
		initUI();
		getDriverInfo();
	}
	
	@Override
	public void initUI()
	{
		super.initUI();
		activity = this;
		txtNotificationCount.setVisibility(View.GONE);
		txtHeader.setText(activity.getResources().getString(R.string.profile));
		ibtnRight.setImageResource(R.drawable.icon_edit_profile);
		ibtnRight.setVisibility(View.GONE);
		imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
		
		etFirstName = (EditText) findViewById(R.id.et_firstname);
		etLastName = (EditText) findViewById(R.id.et_lastname);
		etEmailProfile = (EditText) findViewById(R.id.et_email_profile);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		
		spnCountryCode = (Spinner) findViewById(R.id.spn_country_code);
		// The spinner only displays the driver's country code; disabling it stops the driver from
		// changing it.
		spnCountryCode.setEnabled(false);
		spnCountryCode.setClickable(false);
		// Empty placeholder until the profile callback replaces it.
		userModel = new UserModel();
		formatter=ApplicationController.getNumberFormatter();
		
		setHeaderTypeface();
		setStatusBar();
	}
	
	private void setCountryCodeToSpinner(){
		String[] values = getResources().getStringArray(R.array.array_country_code);
		// When the device language is Arabic, the country names are replaced by their Arabic list
		// before the adapter is built.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ar")){
			values=CommonUtils.getInstance().getCountryListInArabic(values);
		}
		
		final CountryCodeAdapter adapter = new CountryCodeAdapter(activity, values);
		spnCountryCode.setAdapter(adapter);
		// The selected position comes from the model's phone code, so this runs from setData once
		// the loaded model is in place.
		spnCountryCode.setSelection(CommonUtils.getInstance().getCountryCodePosition(userModel.getPhoneNoCode(), activity));
	}
	
	private void getDriverInfo(){
		driveProfileApiCallAsyncTask = AsyncTaskForRequest.getUserInfoAsyncTask(activity, new GetDriverProfileApiCallResult());
		driveProfileApiCallAsyncTask.setProgressBarVisible(true);
		driveProfileApiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.user_details_wait));
		driveProfileApiCallAsyncTask.execute(driveProfileApiCallAsyncTask);
	}
	
	private class GetDriverProfileApiCallResult implements ApiCallAsyncTaskDelegate{
		
		@Override
		public void apiCallResult(String result){
			userModel = responseParser.getUserModel(result);
			Logger.debug("user Details--->> "+result);
			if(userModel==null){
				// Fall back to the user data cached in preferences
				String userDetails = appPreferenceManager.getUserData();
				userModel=new Gson().fromJson(userDetails, UserModel.class);
				setData(userModel);
			}else{
				appPreferenceManager.setUserData(result);
				setData(userModel);
			}
		}
	}
	
	private void setData(UserModel userModel){
		etFirstName.setText(userModel.getFirstName());
		etLastName.setText(userModel.getLastName());
		etEmailProfile.setText(userModel.getEmail());
		// The phone number must be a digit string that fits in a long, or parseLong throws. The
		// long is then rendered with the application-wide number formatter.
		long mbNum=Long.parseLong(userModel.getPhoneNo());
		etMobile.setText(""+formatter.format(mbNum));
		if (!TextUtils.isEmpty(userModel.getPhotoUrl()))
		{
			loadDriverImage(userModel.getPhotoUrl());
		}
		else
		{
			imgProfilePic.setImageResource(R.drawable.icon_driver_profile_pic);
		}
		setCountryCodeToSpinner();
	}
	
	private void loadDriverImage(String photoUrl)
	{
		// The relative photo path is appended to the server base address and project name to form
		// the full image URL.
		String fullPhotoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + photoUrl;
		
		if (!TextUtils.isEmpty(photoUrl))
		{
			String imageUrl = fullPhotoUrl;
			// The Fresco placeholder is set before the URI, so something shows while the image
			// downloads.
			ImageUtils.setPlaceHolderFresco(imgProfilePic);
			imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(imageUrl));
		}
	}
}
