/*
 * Shows a dialog telling the passenger that a driver has taken the trip, filled from the
 * BookingStatusResponseModel passed to the constructor. The constructor builds the Roboto typeface
 * through the activity, which must be a SlidingFragmentActivity or the cast throws. On creation
 * the layout is inflated, views are bound and given the typeface, and setData copies the driver's
 * name, car details, rating and photo into them. The driver photo is loaded by Fresco from a
 * server URL, or a bundled picture is shown when there is no path. The OK button only dismisses
 * the dialog.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.filedownload.FileDownloadModel;
import com.mitatra.filedownload.FileLoadAsyncTaskListDelegate;
import com.mitatra.filedownload.FileLoadAsynkTask;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.FileUtils;
import com.mitatra.utils.ImageUtils;

import java.io.File;

public class DriverOnRouteNotificationDialog extends Dialog {

	private Typeface typeFaceMyriad;
	private Activity activity;

	private RelativeLayout rltLayoutRoot;
	private TextView txtNotificationMsg;
	private SimpleDraweeView imgDriver;
	private TextView txtDriverName;
	private TextView txtCarType;
	private ImageView imgCarType;
	private TextView txtCarColor, txtCarName, txtCarNo;
	private RatingBar rbDriver;
	private TextView txtNoRatingAvailable;

	private Button btnOkey;

	private BookingStatusResponseModel bookingStatusResponseModel;

	public DriverOnRouteNotificationDialog(Activity activity,
			BookingStatusResponseModel bookingStatusResponseModel) {
		super(activity);
		this.activity = activity;
		this.bookingStatusResponseModel = bookingStatusResponseModel;
		typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("Roboto-Regular.ttf");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_car_route_notification);
		// A color drawable of value 0 is fully transparent, so the default dialog window
		// background does not show and only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		iniUI();
	}

	private void iniUI() {

		rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);

		txtNotificationMsg = (TextView) findViewById(R.id.txt_notification_message);
		imgDriver = (SimpleDraweeView) findViewById(R.id.img_driver);
		txtDriverName = (TextView) findViewById(R.id.txt_driver_name);
		txtCarType = (TextView) findViewById(R.id.txt_car_type);
		imgCarType = (ImageView) findViewById(R.id.img_car_type);
		txtCarColor = (TextView) findViewById(R.id.txt_car_color);
		txtCarName = (TextView) findViewById(R.id.txt_car_name);
		txtCarNo = (TextView) findViewById(R.id.txt_car_number);
		rbDriver = (RatingBar) findViewById(R.id.rb_driver1);

		btnOkey = (Button) findViewById(R.id.btn_okey);
		btnOkey.setOnClickListener(new OkeyButtonOnClickListener());

		txtNoRatingAvailable = (TextView) findViewById(R.id.txt_no_rating_available);

		// Every TextView in the tree gets the typeface, including the button, since Button extends
		// TextView. The next line then overrides the button with a bold default face, so the two
		// steps must stay in this order.
		setAllTypeface(rltLayoutRoot);
		btnOkey.setTypeface(null, Typeface.BOLD);

		setData();
	}

	private void setData() {
		AppPreferenceManager appPreferences = new AppPreferenceManager(activity);
		String passengerName = appPreferences.getFirstName();
		String message = activity.getResources().getString(
				R.string.driver_accept_trip_msg);
		// The localized text is used as a format string, and the passenger's first name from
		// preferences fills its specifier.
		txtNotificationMsg.setText(String.format(
				activity.getResources().getString(
						R.string.driver_accept_trip_msg), passengerName));
		txtDriverName.setText(bookingStatusResponseModel.getFullName());
		txtCarColor.setText(bookingStatusResponseModel.getCarColor());
		txtCarName.setText(bookingStatusResponseModel.getModelName());
		txtCarNo.setText(bookingStatusResponseModel.getCarPlateNo());

		// Car type ids "1" to "4" each pick a matching icon and label. Any other id leaves both
		// views as the layout defines them.
		if (bookingStatusResponseModel.getCarTypeId()
				.equalsIgnoreCase("1")) {
			imgCarType.setImageResource(R.drawable.img_vehicle_type_1_selected);
			txtCarType.setText(R.string.cartype_1);

		} else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase(
				"2")) {
			imgCarType.setImageResource(R.drawable.img_vehicle_type_2_selected);
			txtCarType.setText(R.string.cartype_2);

		} else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase(
				"3")) {
			imgCarType.setImageResource(R.drawable.img_vehicle_type_3_selected);
			txtCarType.setText(R.string.cartype_3);

		} else if (bookingStatusResponseModel.getCarTypeId().equalsIgnoreCase(
				"4")) {
			imgCarType.setImageResource(R.drawable.img_vehicle_type_4_selected);
			txtCarType.setText(R.string.cartype_4);

		}

		// The rating arrives as a string. For "4.5" the bar is shown with 4.5 stars, while "0" or
		// a negative value hides the bar and shows the no-rating text instead.
		Float rating = Float.parseFloat(bookingStatusResponseModel.getRating());

		if (rating > 0) {
			txtNoRatingAvailable.setVisibility(View.GONE);
			rbDriver.setVisibility(View.VISIBLE);
			rbDriver.setRating(rating);
		} else {
			txtNoRatingAvailable.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike GONE, keeps the bar's space reserved in the layout.
			rbDriver.setVisibility(View.INVISIBLE);
		}
		String imageUrl = bookingStatusResponseModel.getdPhotoUrl();

		loadDriverImage(imageUrl);

	}

	private void loadDriverImage(String imageUrl) {
		// A relative path p becomes SERVER_BASE_IP + SERVER_BASE_PROJECT_NAME + p. The result is
		// used only when p is non-null and non-empty.
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl;
		
		if(imageUrl !=null && !imageUrl.equals("")) {
			String imageName = photoUrl;
			// The placeholder is set first so something is visible while Fresco fetches the
			// network image.
			ImageUtils.setPlaceHolderFresco(imgDriver);
			imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
		}
		else{
			imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
		}
	}

	/**
	 * Downloads the photo to a cache file through FileLoadAsynkTask, naming the file after the
	 * URL. When the task completes, DriverProfileImageResult decodes that file into imgDriver.
	 */
	private void setImage(String imageUrl) {
		String photoUrl = AbstractApiModel.SERVER_BASE_IP + "/taxijet"
				+ imageUrl;
		if (photoUrl != null && !photoUrl.equals("")) {
			String imageName = FileUtils.generateFileNameFromUrl(photoUrl);
			String imageLocalPath = getDirectory() + File.separator + imageName;
			FileDownloadModel imageDownloadModel = new FileDownloadModel();
			imageDownloadModel.setImageLocalPath(imageLocalPath);
			imageDownloadModel.setImageUrl(photoUrl);
			FileLoadAsynkTask imageLoadAsynkTask = new FileLoadAsynkTask(
					new DriverProfileImageResult(imageLocalPath),
					imageDownloadModel, getDirectory(), activity);
			imageLoadAsynkTask.execute(imageLoadAsynkTask);
		}
	}

	private String getDirectory() {
		// Prefers the external cache directory and falls back to the internal one when external
		// storage is unavailable. The folder name is appended directly to the directory's path
		// string.
		return activity.getExternalCacheDir() == null ? activity.getCacheDir()
				+ "driver_profile" : activity.getExternalCacheDir()
				+ "driver_profile";
	}

	/**
	 * Remembers where the download is saved and, on completion, decodes it sampled to about 200 by
	 * 200 pixels so a large photo is not loaded at full size. Progress updates are ignored.
	 */
	private class DriverProfileImageResult implements
			FileLoadAsyncTaskListDelegate {

		private String imageLocalPath;

		public DriverProfileImageResult(String imageLocalPath) {
			this.imageLocalPath = imageLocalPath;
		}

		@Override
		public void imageLoadAsyncTaskListUpdates(String localPath) {

		}

		@Override
		public void imageLoadAsyncTaskListOnComplete() {
			imgDriver.setImageBitmap(FileUtils.decodeSampledBitmapFromPath(
					imageLocalPath, 200, 200));
		}
	}

	private class OkeyButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	}

	/**
	 * Recurses into each ViewGroup that has children and sets the typeface on each TextView it
	 * reaches. An empty ViewGroup is neither recursed into nor styled.
	 */
	private void setAllTypeface(View view) {
		if (view instanceof ViewGroup
				&& ((ViewGroup) view).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				setAllTypeface(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeFaceMyriad);
		}
	}
}
