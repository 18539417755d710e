package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.adapter.RentalCarTypeListAdapter;
import com.mitatra.adapter.RentalFareListAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.RentalFareDetailsListResponseModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.RentalFareListResponseModel;
import com.mitatra.model.RentalFareModel;
import com.mitatra.model.TrackMeModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.passenger.ConfirmLaterRentalBookingActivity;
import com.mitatra.passenger.ConfirmRentalBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.DateUtils;
import com.mitatra.utils.Logger;
import java.util.ArrayList;

/**
 * Hosts the rental booking flow: pick a vehicle type, then a package, then a car type, then book
 * now or later.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants,OnMapReadyCallback {


	private RelativeLayout rltLayoutCarLayout, rltLayoutPackage,
			rltLayoutCarLayoutOutstation;
	private PassengerMenuActivity activity;
	private Button btnRentalRideNow, btnRentalRideLater;
	public ImageButton ibtnVehicle6;

	private String carId;
	private double driverLat, driverLng;
	public ImageButton ibtnVehicle1;
	private RentalFareDetailsModel rentalFareDetailModel;
	private ArrayList<RentalFareModel> rentalFareList;
	private long selectedRentalHours;
	private long selectedRentalKm;
	private String selectedRentalFareId;

	private boolean isIgnore;


	private String destinationPlace;
	private TextView txtCarTypeHeader;
	private ArrayList<RentalFareDetailsModel> rentalFareDetailsList;

	/* auto text views. */
	private AutoCompleteTextView txtAddPickup, txtAddDestination;

	private Double currentLatitude, currentLongitude;

	private HorizontalScrollView scrollViewLayoutTaxiTypes;
	private Double currentLatForDestScreen;
	private Double currentLngForDestScreen;
	private Double pickupLatitude;
	private Double pickupLongitude;
	private String favouriteDestId;
	boolean isFromFavorite = false;
	/** Location Variable. */
	private String locationJson = "";
	private String pickupPlace;
	private String displaySourceName = "";
	private Double newLatitude,
			newLongitude;

	// Paging state for the rental package list. startPosition 0 means a fresh list; loadMore is
	// cleared once the server returns no list.
	private int startPosition=0;
	private boolean loadMore=true;



	/** Class for handeling rental car type radio button click. */
	private class RentalCarTypeRadioClick implements RentalCarTypeListAdapter.CarTypeRadioClickListener {

		/**
		 * The tapped model is stored even when only its info is shown, so a later booking uses the
		 * last model tapped.
		 */
		@Override
		public void onCarTypeRadioSelection(
				RentalFareDetailsModel rentalFareModel, boolean isShowInfo) {
			if (rentalFareModel != null) {
				rentalFareDetailModel = rentalFareModel;
				if (isShowInfo) {
					showRentalPackageInfoDialog(rentalFareModel);
				} else {
					manageBookingButtonsForRental();
				}
			}
		}
	}

	/** Class for handeling package rental radio button click. */
	private class PackageRadioClick implements
			RentalFareListAdapter.PackageRadioClickListener {

		/**
		 * A null model leaves the earlier package selection in place.
		 */
		@Override
		public void onPackageRadioSelection(RentalFareModel rentalFareModel) {
			if (rentalFareModel != null) {
				selectedRentalFareId = rentalFareModel.getRentalFareId();
				selectedRentalHours = rentalFareModel.getRentalHours();
				selectedRentalKm = rentalFareModel.getRentalKilometer();
			}
		}

	}

	/** Class for handeling package next button click. */
	private class PackageNextButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// selectedRentalFareId is set by a radio tap or by the preselected first package, so
			// this branch is only skipped when no package list has loaded.
			if (!TextUtils.isEmpty(selectedRentalFareId)) {
				// The header is the duration text, the kilometre count and the rental_km label
				// joined by spaces. For example, 80 km gives "<duration> 80 <rental_km>".
				txtCarTypeHeader.setText(DateUtils.calculateRentalDuration(
						selectedRentalHours, activity)
						+ " "
						+ String.valueOf(selectedRentalKm)
						+ " "
						+ activity.getResources().getString(R.string.rental_km));
				getRentalFareDetailsListApiCall();
			} else {
				displayToastMessage(activity.getResources().getString(
						R.string.msg_select_package));
			}
		}

	}

	/** Class for handeling show rental package info. */
	private class ShowRentalPackageInfo implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getRentalFarePackageDetailsApiCall();
		}
	}

	/** Class for handeling close car type button. */
	private class CloseCartypeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Steps back from the car type list to the package list.
			rltLayoutCarLayout.setVisibility(View.GONE);
			rltLayoutPackage.setVisibility(View.VISIBLE);
			rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
		}
	}

	/** Class for handeling close package popup. */
	private class ClosePackagePopUpClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			rltLayoutPackage.setVisibility(View.GONE);
			manageRideNowAndRideLater(false, false);
			// Scrolls the vehicle strip back to x = 0 and keeps the current y.
			scrollViewLayoutTaxiTypes.scrollTo(0,
					scrollViewLayoutTaxiTypes.getScrollY());
			// Reselects the first vehicle after leaving the rental package view.
			ibtnVehicle1.performClick();
		}
	}

	/** Class for handeling click on book now button for rental. */
	private class RentalRideNowClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// All three selections must be set. The models are cleared after a booking starts, so
			// a repeated tap does nothing until the lists reload.
			if (rentalFareDetailModel != null && rentalFareList != null
					&& selectedRentalFareId != null) {
				hideKeyboard(txtAddPickup);
				pickupPlace = txtAddPickup.getText().toString().trim();
				if (newLatitude == null)
					newLatitude = currentLatitude;
				if (newLongitude == null)
					newLongitude = currentLongitude;
				// The pickup text must be non-empty and must not be the unknown-location
				// placeholder shown after a failed reverse geocode.
				if (!pickupPlace.equalsIgnoreCase("")
						&& !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {

					Bundle bundle = new Bundle();
					bundle.putString("pickUpPlace", pickupPlace);
					Logger.debug("Latitude" + String.valueOf(newLatitude));
					// String.valueOf on a null Double gives the text "null", so an unset pickup is
					// sent as "null".
					bundle.putString("pickUpLatitude",  "" + String.valueOf(pickupLatitude));
					bundle.putString("pickUpLongitude",  "" + String.valueOf(pickupLongitude));
					bundle.putString("currentLatitude",  "" + String.valueOf(currentLatForDestScreen));
					bundle.putString("currentLongitude",  "" + String.valueOf(currentLngForDestScreen));
					bundle.putString("carId",
							rentalFareDetailModel.getCarTypeId());
					bundle.putDouble("driverLocationLat", driverLat);
					bundle.putDouble("driverLocationLng", driverLng);
					// A rental has no destination, so the destination is sent blank and its
					// coordinates as "0.0".
					bundle.putString("destinationPlace", "");
					bundle.putString("destinationLatitude", "0.0");
					bundle.putString("destinationLongitude", "0.0");
					bundle.putString("destinationfav", "" + favouriteDestId);
					bundle.putString("DISPLAY_SOURCE_NAME","" + displaySourceName);
					bundle.putString("DISPLAY_DESTINATION_NAME","");
					bundle.putString("RENTAL_FARE_ID","" + selectedRentalFareId);
					// The model is serialised here, before it is cleared below.
					bundle.putString("RENTAL_FARE_DETAIL_MODEL",new Gson().toJson(rentalFareDetailModel));
					if(locationJson!=null && locationJson.length()>0){
						bundle.putString("PickupLocationJson",locationJson);
					}

					isFromFavorite = false;
					// Clearing these makes the guard above reject further taps until a new list is
					// fetched.
					rentalFareDetailModel = null;
					rentalFareList = null;
					rltLayoutCarLayout.setVisibility(View.GONE);
					rltLayoutPackage.setVisibility(View.GONE);
					Intent intent = new Intent(activity,
							ConfirmRentalBookingActivity.class);
					intent.putExtras(bundle);
					// Started from the host activity, so the result is delivered to the activity's
					// onActivityResult and not to this fragment.
					activity.startActivityForResult(intent, 4328);

					// The stored tour id is reset in memory and in preferences after a new booking
					// starts.
					ApplicationController.CURRENT_TOUR_ID = "";
					appPreferenceManager.setTourId("");
				}
				else {
					showDialog(getActivity().getString(R.string.please_select_pickup_location),"",false);
				}
			}
		}
	}

	/** Class for handeling click on book later button for rental. */
	private class RentalRideLaterClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unlike ride-now, this path leaves the selections set, so the buttons still work
			// after returning.
			if (rentalFareDetailModel != null && rentalFareList != null
					&& selectedRentalFareId != null) {
				hideKeyboard(txtAddPickup);
				pickupPlace = txtAddPickup.getText().toString().trim();
				if (newLatitude == null)
					newLatitude = currentLatitude;
				if (newLongitude == null)
					newLongitude = currentLongitude;
				// Same pickup rule as ride-now: the text must be non-empty and not the
				// unknown-location placeholder.
				if (!pickupPlace.equalsIgnoreCase("")
						&& !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
					new Bundle();
					Bundle bundle = new Bundle();
					bundle.putString("pickUpPlace",
							pickupPlace);
					bundle.putString("pickUpLatitude",  "" + String.valueOf(pickupLatitude));
					bundle.putString("pickUpLongitude",  "" + String.valueOf(pickupLongitude));
					bundle.putString("currentLatitude",  "" + String.valueOf(currentLatForDestScreen));
					bundle.putString("currentLongitude",  "" + String.valueOf(currentLngForDestScreen));
					bundle.putString("carId",
							rentalFareDetailModel.getCarTypeId());
					bundle.putDouble("driverLocationLat", driverLat);
					bundle.putDouble("driverLocationLng", driverLng);
					bundle.putString("destinationPlace", "");
					bundle.putString("destinationLatitude", "0.0");
					bundle.putString("destinationLongitude", "0.0");
					bundle.putString("destinationfav", "" + favouriteDestId);
					bundle.putString("DISPLAY_SOURCE_NAME","" + displaySourceName);
					bundle.putString("DISPLAY_DESTINATION_NAME","");
					bundle.putString("RENTAL_FARE_ID","" + selectedRentalFareId);
					bundle.putString("RENTAL_FARE_DETAIL_MODEL",new Gson().toJson(rentalFareDetailModel));
					if(locationJson!=null && locationJson.length()>0){
						bundle.putString("PickupLocationJson",locationJson);
					}
					if (bundle != null) {
						rltLayoutCarLayout.setVisibility(View.GONE);
						rltLayoutPackage.setVisibility(View.GONE);
						Intent intent = new Intent(activity,
								ConfirmLaterRentalBookingActivity.class);
						intent.putExtras(bundle);
						activity.startActivityForResult(intent,8080);
					}
					ApplicationController.CURRENT_TOUR_ID = "";
					appPreferenceManager.setTourId("");
				}
				else {
					showDialog(getActivity().getString(R.string.please_select_pickup_location),"",false);
				}
			}
		}

	}


	/**
	 * API Callback class for rental fare details list.
	 */
	private class RentalFareDetailsListApiResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug(result);
			// An HTML page in place of JSON is treated as a server error. All rental panels and
			// buttons are hidden.
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
				btnRentalRideNow.setVisibility(View.GONE);
				btnRentalRideLater.setVisibility(View.GONE);
				rltLayoutPackage.setVisibility(View.GONE);
				rltLayoutCarLayout.setVisibility(View.GONE);
			} else {
				responseParser = new ResponseParser(getActivity());
				RentalFareDetailsListResponseModel tempModel = responseParser
						.getRentalFareDetailsListResponseModel(result);
				ArrayList<RentalFareDetailsModel> tempModels = tempModel.getRentalFareDetails();
				// A null list leaves the UI unchanged. An empty list hides the rental panels.
				if (tempModels != null) {
					if (tempModels.size() == 0) {
						displayToastMessage(activity.getResources().getString(
								R.string.no_rental_package));
						btnRentalRideNow.setVisibility(View.GONE);
						btnRentalRideLater.setVisibility(View.GONE);
						rltLayoutPackage.setVisibility(View.GONE);
						rltLayoutCarLayout.setVisibility(View.GONE);
					} else {
							rentalFareDetailsList = new ArrayList<>();
							rentalFareDetailsList.addAll(tempModels);
							setRentalFareDetailsListAdapter();
							if (rentalFareDetailsList != null) {
								// The first car type is preselected so booking works without a
								// tap.
								rentalFareDetailModel = rentalFareDetailsList.get(0);

							}
						rltLayoutPackage.setVisibility(View.GONE);
						rltLayoutCarLayout.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}

	/**
	 * API Callback class for rental fare list.
	 */
	private class RentalFareListApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			Logger.debug(result);
			if (result.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(
						R.string.something_went_wrong));
				btnRentalRideNow.setVisibility(View.GONE);
				btnRentalRideLater.setVisibility(View.GONE);
				rltLayoutPackage.setVisibility(View.GONE);
				rltLayoutCarLayout.setVisibility(View.GONE);
			} else {
				responseParser = new ResponseParser(getActivity());
				RentalFareListResponseModel tempModel = responseParser
						.getRentalFareListResponseModel(result);
				ArrayList<RentalFareModel> tempModels = tempModel.getRentalFareLists();
				// A null list marks the end of paging. The visible list is kept.
				if(tempModels==null){
					loadMore=false;
				}else {
					// A request from position 0 replaces any earlier packages.
					if(startPosition==0 && rentalFareList!=null && rentalFareList.size()>0){
						rentalFareList.clear();
					}
					// An empty result only counts as "no packages" on the first page.
					if (tempModels.size() == 0 && startPosition==0) {
						displayToastMessage(activity.getResources().getString(
								R.string.no_rental_package));
						btnRentalRideNow.setVisibility(View.GONE);
						btnRentalRideLater.setVisibility(View.GONE);
						rltLayoutPackage.setVisibility(View.GONE);
						rltLayoutCarLayout.setVisibility(View.GONE);
					} else {
						// Each response replaces the list, so a later page overwrites the earlier
						// ones.
						rentalFareList = new ArrayList<>();
						rentalFareList.addAll(tempModels);
						setRentalFareListAdapter();
						if (rentalFareList != null) {
							// The first package is preselected so the Next button works without a
							// radio tap.
							selectedRentalFareId = rentalFareList.get(0).getRentalFareId();
							selectedRentalHours = rentalFareList.get(0).getRentalHours();
							selectedRentalKm = rentalFareList.get(0).getRentalKilometer();
						}
						rltLayoutPackage.setVisibility(View.VISIBLE);
						btnRentalRideNow.setVisibility(View.VISIBLE);
						btnRentalRideLater.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}


	/** Class for handling vehicle 6 button click. */
	private class VehicleTypeSixButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Logger.debug("Vehicle type 6 Button on Click");
			// The selection is reset before this button is marked, and carId is set before the
			// text and the fetch that depend on it.
			manageVehicleSelections("6");
			ibtnVehicle6.setSelected(true);
			carId = "6";
			setVehicleCarText();
			// The old package list is reset before the new vehicle's packages are requested.
			resetRentalFareList();
			getRentalFareListApi(true);
		}
	}

	/** API Callback class for deleting a favourite location. */
	private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			MessageModel messageModel = responseParser.getSuccessModel(result);

			if (messageModel != null) {
				// Only the first server message is shown. After that the favourite location is
				// cleared.
				displayToastMessage(messageModel.getMessages()[0]);
				setFavouriteLocation(null);
			}
		}
	}

	/** API Callback class for destination reverse geo code. */
	private class DestinationReverseGeoCodeApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
			// Raised before the field text is replaced here.
			isIgnore = true;

			// A null response or an empty result list shows the unknown-location placeholder. That
			// placeholder later blocks booking.
			if (geoCodeModel == null) {
				setAutoTextAndClearFocus(getActivity().getResources()
						.getString(R.string.unknown_location));
			} else {
				destinationPlace = txtAddDestination.getText().toString();
				if (geoCodeModel.getResultGeoCodeList() != null
						&& geoCodeModel.getResultGeoCodeList().size() > 0) {
					// The first formatted address is used.
					destinationPlace = (geoCodeModel.getResultGeoCodeList()
							.get(0).getFormattedAddress());
					setAutoTextAndClearFocus(destinationPlace);

				} else {
					setAutoTextAndClearFocus(getActivity().getResources()
							.getString(R.string.unknown_location));
				}
			}

		}
	}


	/**
	 * Class for Track me Api call
	 */
	private class TrackMeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest
					.getShareRideInfoCallAsyncTask(activity, new TrackMeApiCallResult());
			apiCallAsyncTask.execute(apiCallAsyncTask);
		}

		private void trackMe(String result,String msg) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The shared text is the message, then " \n ", then the link.
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg +" \n "+result);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.title_share_track_me)));
		}

		/**
		 * API Callback class for track me.
		 */
		private class TrackMeApiCallResult implements ApiCallAsyncTaskDelegate {

			@Override
			public void apiCallResult(String result) {

				if (result.contains("<!DOCTYPE html><html><head>")) {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.something_went_wrong),
							Toast.LENGTH_LONG).show();
				}else {
					// The full response is parsed into TrackMeModel only after it passes as a
					// success message. Sharing is skipped when the link is null or empty.
					MessageModel messageModel = responseParser.getSuccessModel(result);
					if (messageModel != null) {
						TrackMeModel trackMeModel = new Gson().fromJson(result, TrackMeModel.class);
						if(trackMeModel.getTrackMe()!=null && !trackMeModel.getTrackMe().equals("")) {
							trackMe(trackMeModel.getTrackMe(),trackMeModel.getMessage());
						}
					}
				}
			}
		}
	}

}
