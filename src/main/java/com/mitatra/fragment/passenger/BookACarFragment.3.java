package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.Logger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ClickableViewAccessibility is suppressed because the touch listeners here consume events without
 * calling performClick.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class BookACarFragment extends AbstractFragment implements OnMapReadyCallback, AppConstants {

	private View fragmentView;
	private LinearLayoutManager linearLayoutManagerCarType;

	private LinearLayout lnOverlay;
	private PointF mid;
	private PointF start;
	// These references are compared with == in the touch listener, so mode must only be assigned
	// these fields.
	private String DRAG = "DRAG";
	private String ZOOM = "ZOOM";
	private String NONE = "NONE";
	private TextView txtETA;
	private TextView txtETAHead;

	private TextView txtInfoWindow;
	private TextView txtCarName;
	private TextView txtCarNo;
	private TextView txtCarDetails;
	private TextView txtDriverName;
	private TextView txtCarColor;
	private SimpleDraweeView imgDriver;
	private RelativeLayout rltLayoutCarDetails;
	private RelativeLayout rltLayoutTaxi;
	private RelativeLayout rltLayoutFareCalculator;
	private RelativeLayout rltLayoutFareCalculatorChild;
	private RelativeLayout rltLayoutLocation;
	private RelativeLayout rltLayoutMapOverlay;
	private RelativeLayout rltLayoutPackage;
	@SuppressWarnings("unused")
	private CardView cvLayoutPickup,cvLayoutDestination;
	private ImageButton ibtnMenu;
	private ImageButton ibtnClearTextField;
	@SuppressWarnings("unused")
	private ImageButton ibtnRefresh;
	private ImageButton ibtnDestClearTextField;
	private Button btnRentalRideLater;
	private Button btnRentalRideNow;
	private ImageButton btnTrackMe;
	private View helperView;
	
	private ImageView imgEmergency;
	private ImageView ibtnFavHighlighted;
	private ImageView ibtnAddFavoriteDest;
	private ImageView imgPassengerIcon;
	private ImageView imgCurrentLocation;
	private ImageView imgDestPin;
	private View viewSeparator;

	private TextView txtNoServiceAvailable;
	private TextView txtSurgePrice;
	private AutoCompleteTextView txtAddPickup;
	private AutoCompleteTextView txtAddDestination;
	private TextView txtPickupHighlight;
	private TextView txtDestinationHighlight;
	private TextView txtPkgHeader;

	private TextView txtTripIdValue;
	private RelativeLayout rltLayoutCarLayout;

	private Button btnNext;
	private Button btnCancelTrip;
	private Button btnCallDriver;
	private Button btnRideNow;
	private Button btnRideLater;
	private TextView txtRentalInfo;
	public ImageButton ibtnVehicle1;
	public ImageButton ibtnVehicle2;
	public ImageButton ibtnVehicle3;
	public ImageButton ibtnVehicle4;
	public ImageButton ibtnVehicle5;
	public ImageButton ibtnVehicle6;
	private TextView txtVehicle1;
	private TextView txtVehicle2;
	private TextView txtVehicle3;
	private TextView txtVehicle4;
	private TextView txtVehicle5;
	private TextView txtVehicle6;
	private RecyclerView recyclerViewRentalFare;
	private LinearLayoutManager linearLayoutManagerRentalFare;
	private RecyclerView recyclerViewCarType;


	private TextView txtCarTypeHeader;

	private RelativeLayout rltLayoutRentalBooking;

	// Outstation part

	private RelativeLayout rltLayoutCarLayoutOutstation;

	private ImageButton ibtnVehicle7;

	private TextView txtVehicle7;

	private Button btnRideNowOutstation;

	private Button btnRideLaterOutstation;

	private TextView txtCarTypeHeaderOutstation;

	private RadioButton rbCarType5;

	private RadioButton rbCarType4;

	private RadioButton rbCarType3;
	private RadioButton rbCarType2;
	private RadioButton rbCarType1;
	private TextView txtOutstationBooking;
	private RelativeLayout rltLayoutOutstationBooking;
	private PassengerMenuActivity activity;
	private SlidingFragmentActivity slidingFragmentActivity;
	private SupportMapFragment mapFragment;
	private ArrayList<Marker> carMarkerList;
	private HorizontalScrollView scrollViewLayoutTaxiTypes;
	private String mode;
	private float oldDist;
	private PointF oldDistPoint;
	
	private void initView(View view) {
		// Base setup comes first, since the header views used next are inherited and not looked up
		// in this method.
		super.initUI(view);
		fragmentView = view;
		ibtnLocation.setVisibility(View.GONE);
		// activity must already be set before initView, because it is dereferenced here and for
		// both layout managers and dividers.
		txtHeader.setText(activity.getResources().getString(R.string.header_book_a_car));
		txtHeader.setVisibility(View.GONE);
		
		ivHeaderAppLogo.setVisibility(View.VISIBLE);
		
		// This cast throws if the host activity is not a SlidingFragmentActivity.
		slidingFragmentActivity = (SlidingFragmentActivity) getActivity();
		
		// The map fragment must be a child declared in this layout; if it is not found,
		// getMapAsync below throws.
		mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapView);
		// The map arrives asynchronously through this fragment's OnMapReadyCallback, so no map is
		// available while initView runs.
		mapFragment.getMapAsync(this);
		
		lnOverlay=(LinearLayout)view.findViewById(R.id.ln_overlay);
		btnCancelTrip = (Button) view.findViewById(R.id.btn_cancel_trip);
		btnCallDriver = (Button) view.findViewById(R.id.btn_call_driver);

		btnRideNow = (Button) view.findViewById(R.id.btn_ride_now);
		btnRideLater = (Button) view.findViewById(R.id.btn_ride_later);
		ibtnVehicle1 = (ImageButton) view.findViewById(R.id.ibtn_vehicle1);
		ibtnVehicle2 = (ImageButton) view.findViewById(R.id.ibtn_vehicle2);
		ibtnVehicle3 = (ImageButton) view.findViewById(R.id.ibtn_vehicle3);
		ibtnVehicle4 = (ImageButton) view.findViewById(R.id.ibtn_vehicle4);
		ibtnVehicle5 = (ImageButton) view.findViewById(R.id.ibtn_vehicle5);
		ibtnVehicle6 = (ImageButton) view.findViewById(R.id.ibtn_vehicle6);
		txtETA = (TextView) view.findViewById(R.id.txt_eta);
		txtETAHead = (TextView) view.findViewById(R.id.txt_eta_head);

		txtInfoWindow = (TextView) view.findViewById(R.id.txt_info_window);
		txtDriverName = (TextView) view.findViewById(R.id.txt_driver_name);
		txtCarDetails = (TextView) view.findViewById(R.id.txt_car_details);
		txtCarColor = (TextView) view.findViewById(R.id.txt_car_color);
		txtCarName = (TextView) view.findViewById(R.id.txt_car_name);
		txtCarNo = (TextView) view.findViewById(R.id.txt_car_number);
		imgDriver = (SimpleDraweeView) view.findViewById(R.id.img_driver);
		rltLayoutCarDetails = (RelativeLayout) view.findViewById(R.id.rlt_layout_cardetails);
		rltLayoutCarDetails.setVisibility(View.GONE);

		rltLayoutTaxi = (RelativeLayout) view.findViewById(R.id.rlt_layout_cartype);
		ibtnMenu = (ImageButton) view.findViewById(R.id.ibtn_left);
		ibtnMenu.setVisibility(View.VISIBLE);
		txtAddPickup = (AutoCompleteTextView) view.findViewById(R.id.txt_add_source);
		ibtnFavHighlighted = (ImageView) view.findViewById(R.id.ibtn_add_favorite_highlighted);
		ibtnRight.setVisibility(View.GONE);
		ibtnRight.setImageResource(R.drawable.btn_done);
		rltLayoutFareCalculator = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator);
		rltLayoutFareCalculatorChild = (RelativeLayout) view.findViewById(R.id.rlt_layout_fare_calculator_child);
		ibtnClearTextField = (ImageButton) view.findViewById(R.id.ibtn_clear_text_field);
		ibtnRefresh = (ImageButton) view.findViewById(R.id.ibtn_refresh);
		rltLayoutMapOverlay = (RelativeLayout) view.findViewById(R.id.rlt_layout_map_overlay);
		// A new list is made on every initView, so markers tracked for an earlier view are no
		// longer in it.
		carMarkerList = new ArrayList<Marker>();
		rltLayoutLocation = (RelativeLayout) view.findViewById(R.id.rlt_layout_location);
		txtVehicle1 = (TextView) view.findViewById(R.id.txt_vehicle_1);
		txtVehicle2 = (TextView) view.findViewById(R.id.txt_vehicle_2);
		txtVehicle3 = (TextView) view.findViewById(R.id.txt_vehicle_3);
		txtVehicle4 = (TextView) view.findViewById(R.id.txt_vehicle_4);
		txtVehicle5 = (TextView) view.findViewById(R.id.txt_vehicle_5);
		
		imgEmergency = (ImageView) view.findViewById(R.id.img_emergency);
		ibtnAddFavoriteDest = (ImageView) view.findViewById(R.id.ibtn_add_favorite_dest);
		imgPassengerIcon = (ImageView) view.findViewById(R.id.img_user_map_icon);
		viewSeparator = (View) view.findViewById(R.id.view_separator);

		txtNoServiceAvailable = (TextView) view.findViewById(R.id.txt_no_service_available);
		txtSurgePrice = (TextView) view.findViewById(R.id.txt_surge_price);
		cvLayoutPickup = (CardView) view.findViewById(R.id.cv_layout_source);
		cvLayoutDestination = (CardView) view.findViewById(R.id.cv_layout_destination);
		txtPickupHighlight = (TextView) view.findViewById(R.id.txt_source_highlight);
		txtDestinationHighlight = (TextView) view.findViewById(R.id.txt_destination_highlight);
		txtAddDestination = (AutoCompleteTextView) view.findViewById(R.id.txt_add_destination);
		ibtnDestClearTextField = (ImageButton) view.findViewById(R.id.ibtn_dest_clear_text_field);
		txtTripIdValue = (TextView) view.findViewById(R.id.txt_trip_id_value);
		imgDestPin = (ImageView) view.findViewById(R.id.img_dest_pin);

		btnTrackMe = (ImageButton) view.findViewById(R.id.ibtn_trackMe);
		txtVehicle6 = (TextView) view.findViewById(R.id.txt_vehicle_6);

	
		recyclerViewRentalFare = (RecyclerView) view.findViewById(R.id.recycler_view_rental_fare_list);
	    linearLayoutManagerRentalFare = new LinearLayoutManager(activity);
		// Fixed size lets the list skip a relayout of itself when its adapter contents change.
		recyclerViewRentalFare.setHasFixedSize(true);
	    recyclerViewRentalFare.setLayoutManager(linearLayoutManagerRentalFare);
	    recyclerViewRentalFare.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
		
		recyclerViewCarType = (RecyclerView) view.findViewById(R.id.recycler_view_car_type);
		linearLayoutManagerCarType = new LinearLayoutManager(activity);
		recyclerViewCarType.setHasFixedSize(true);
		recyclerViewCarType.setLayoutManager(linearLayoutManagerCarType);
		recyclerViewCarType.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        
        

		btnRentalRideNow = (Button) view.findViewById(R.id.btn_rental_ride_now);
		btnRentalRideLater = (Button) view.findViewById(R.id.btn_rental_ride_later);
		txtCarTypeHeader = (TextView) view.findViewById(R.id.txt_car_type_header);
		rltLayoutCarLayout = (RelativeLayout) view.findViewById(R.id.rlt_layout_rental_cartype);
		rltLayoutPackage = (RelativeLayout) view.findViewById(R.id.rlt_layout_package);
		btnNext = (Button) view.findViewById(R.id.btn_next);
		txtRentalInfo = (TextView) view.findViewById(R.id.txt_rental_booking_info);
		txtPkgHeader = (TextView) view.findViewById(R.id.txt_pkg_header);
		rltLayoutRentalBooking = (RelativeLayout) view.findViewById(R.id.rlt_layout_rental_booking);
		rltLayoutCarLayoutOutstation = (RelativeLayout) view.findViewById(R.id.rlt_layout_cartype_outstation);

		ibtnVehicle7 = (ImageButton) view.findViewById(R.id.ibtn_vehicle7);
		txtVehicle7 = (TextView) view.findViewById(R.id.txt_vehicle_7);
		btnRideNowOutstation = (Button) view.findViewById(R.id.btn_ride_now_outstation);
		btnRideLaterOutstation = (Button) view.findViewById(R.id.btn_ride_later_outstation);
		txtCarTypeHeaderOutstation = (TextView) view.findViewById(R.id.txt_car_type_header_outstation);
		rbCarType1 = (RadioButton) view.findViewById(R.id.rb_car_type1);
		rbCarType2 = (RadioButton) view.findViewById(R.id.rb_car_type2);
		rbCarType3 = (RadioButton) view.findViewById(R.id.rb_car_type3);
		rbCarType4 = (RadioButton) view.findViewById(R.id.rb_car_type4);
		rbCarType5 = (RadioButton) view.findViewById(R.id.rb_car_type5);
		txtOutstationBooking = (TextView) view.findViewById(R.id.txt_outstation_booking);
		rltLayoutOutstationBooking = (RelativeLayout) view.findViewById(R.id.rlt_layout_outstation_booking);
		scrollViewLayoutTaxiTypes = (HorizontalScrollView) view.findViewById(R.id.scroll_view_layout_taxitype);
		
		helperView = (View) view.findViewById(R.id.helper_view);
		imgCurrentLocation = (ImageView) view.findViewById(R.id.img_current_location);
		
		txtRentalInfo.setTypeface(typefaceSemiBold);
		txtOutstationBooking.setTypeface(typefaceSemiBold);

		txtSurgePrice.setTypeface(typefaceRegularRound, Typeface.BOLD);
	
		txtInfoWindow.setTypeface(typefaceRegularRound, Typeface.BOLD);
		// The float overload takes scaled pixels (sp), so this follows the user's font size
		// setting.
		txtInfoWindow.setTextSize(10.0f);
		

		btnRideNow.setTypeface(typefaceSemiBold);
		btnRideLater.setTypeface(typefaceSemiBold);

		txtTripIdValue.setTypeface(typefaceSemiBold);

		// Without a key listener the soft keyboard cannot edit these fields. They still receive
		// clicks, so the click listeners set later handle location selection.
		txtAddDestination.setKeyListener(null);
		txtAddPickup.setKeyListener(null);
		ibtnAddFavoriteDest.setVisibility(View.GONE);
		// This must stay last, because every view given a listener has to be looked up first or
		// setListeners throws.
		setListeners();
	}

	private void setListeners() {
		txtAddPickup.setOnClickListener(new SelectPickupListener());

		ibtnMenu.setOnClickListener(new MenuButtonOnClickListener());
		btnRideNow.setOnClickListener(new RideNowButtonOnClickListener());
		ibtnVehicle1.setOnClickListener(new VehicleTypeOneButtonClickListener());
		ibtnVehicle2.setOnClickListener(new VehicleTypeTwoButtonClickListener());
		ibtnVehicle3.setOnClickListener(new VehicleTypeThreeButtonClickListener());
		ibtnVehicle4.setOnClickListener(new VehicleTypeFourButtonClickListener());
		ibtnVehicle5.setOnClickListener(new VehicleTypeFiveButtonClickListener());
		ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
		rltLayoutMapOverlay.setOnTouchListener(new MapOverlayOnTouchListener());
		btnCancelTrip.setOnClickListener(new CancelTripOnClickListener());
		btnCallDriver.setOnClickListener(new CallDriverOnClickListener());
		btnRideLater.setOnClickListener(new RideLaterButtonClickListener());
		rltLayoutFareCalculator.setOnClickListener(new FareCalculatorLayoutOnClick());
		rltLayoutFareCalculator.setClickable(true);
		rltLayoutFareCalculatorChild.setOnClickListener(new FareCalculatorInnerLayoutOnClick());
		ibtnLocation.setOnClickListener(new favLocationIconClick());
		txtPickupHighlight.setOnClickListener(new PickupHighlightClickListener());
		txtDestinationHighlight.setOnClickListener(new DestinationHighlightClickListener());
		txtAddDestination.setOnClickListener(new SelectDestinationListener());
		ibtnAddFavoriteDest.setOnClickListener(new AddFavoriteDestOnClickListener());
		imgEmergency.setOnClickListener(new EmergencyOnClickListener());
		ibtnDestClearTextField.setOnClickListener(new ClearDestTextFieldOnClickListener());
		btnTrackMe.setOnClickListener(new TrackMeClickListener());
		lnOverlay.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		        // handle touch events here

		        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_DOWN:
		            if(start != null)
		            {
		                start.set(event.getX(), event.getY());
		                mode = DRAG;
		            }
		            break;

		        case MotionEvent.ACTION_POINTER_DOWN:
		            // This is captured once, when the second finger lands, and is the baseline for
		            // every later move in this pinch.
		            oldDist = spacing(event);
		            oldDistPoint = spacingPoint(event);
		            // Fingers closer than 10 px are ignored, which keeps the baseline distance
		            // from being tiny and the scale ratio from jumping.
		            if (oldDist > 10f && mid != null) {
		                midPoint(mid, event);
		                mode = ZOOM;
		            }
		            System.out.println("current time :" + System.currentTimeMillis());
		            break;

		        // Lifting any finger ends the gesture. The finger still down does not resume
		        // dragging until a fresh ACTION_DOWN.
		        case MotionEvent.ACTION_POINTER_UP:
		        case MotionEvent.ACTION_UP:
		            mode = NONE;
		            break;

		        case MotionEvent.ACTION_MOVE:
		            // mode only ever holds one of the DRAG, ZOOM or NONE field references, so ==
		            // compares identity and matches here. Scaling happens only after a second
		            // finger went down more than 10 px from the first.
		            if (mode != DRAG && mode == ZOOM) {
		                final PointF newDist = spacingPoint(event);
		                
		                float newD = spacing(event);
		                
		                // oldDist is always above 10 here, because ZOOM is only set when it was,
		                // so this never divides by zero.
		                float scale = newD / oldDist;
		                float scalex = newDist.x / oldDistPoint.x;
		                float scaley = newDist.y / oldDistPoint.y;
		               // Both axes get the same factor: the current finger distance over the
		               // distance at the second finger's down. For example, 100 px growing to 150
		               // px gives 1.5, and shrinking to 50 px gives 0.5. The pivot is the first
		               // touch point.
		               zoom(scale,scale,start);
		            }
		            break;
		        }

		        // Returning true consumes every event, so this view keeps the whole gesture and
		        // its own onTouchEvent is never called.
		        return true;
		    }
		});
		ibtnVehicle6.setOnClickListener(new VehicleTypeSixButtonClickListener());
		txtRentalInfo.setOnClickListener(new ShowRentalPackageInfo());
		txtPkgHeader.setOnClickListener(new ClosePackagePopUpClick());
		txtCarTypeHeader.setOnClickListener(new CloseCartypeClick());
		btnNext.setOnClickListener(new PackageNextButtonClick());
		btnRentalRideLater.setOnClickListener(new RentalRideLaterClick());
		btnRentalRideNow.setOnClickListener(new RentalRideNowClick());
		recyclerViewRentalFare.addOnScrollListener(new RentalFareListOnScrollListener());

	
		ibtnVehicle7.setOnClickListener(new VehicleTypeSevenButtonClickListener());
		txtCarTypeHeaderOutstation.setOnClickListener(new CloseCartypeOutstationClick());
		// The outstation ride buttons reuse the regular ride listeners, so both panels go through
		// the same booking flow.
		btnRideNowOutstation.setOnClickListener(new RideNowButtonOnClickListener());
		btnRideLaterOutstation.setOnClickListener(new RideLaterButtonClickListener());
		helperView.setOnTouchListener(new ViewTouchListener());
		imgCurrentLocation.setOnClickListener(new CurrentLocationButtonClickListener());

	}

	// Pivot and scale are absolute view properties, so each call replaces the earlier scale
	// instead of multiplying it. The pivot is in the overlay's own coordinates.
	public void zoom(Float scalex, Float scaley, PointF pivot) {

	     lnOverlay.setPivotX(pivot.x);
	     lnOverlay.setPivotY(pivot.y);
	        lnOverlay.setScaleX(scalex);
	        lnOverlay.setScaleY(scaley);
	    }

	// This needs at least two pointers, because getX(1) and getY(1) throw otherwise. It is only
	// called on a pointer down or during ZOOM. For example, fingers at (0,0) and (30,40) give 50.
	private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        double d = (x * x) + (y * y);
        return (float)Math.sqrt(d);
    }

    // The result is the signed offset of pointer 0 from pointer 1, not a length. For example,
    // (30,40) and (0,0) give (30,40), while the reverse order gives (-30,-40).
    private PointF spacingPoint(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        PointF point = new PointF();
        point.x = x;
        point.y = y;
        return point;
    }

    // This writes into the given point instead of allocating one. For example, (0,0) and (30,40)
    // give (15,20).
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

	
	// Locale.US symbols with a '.' separator keep the output the same on every device locale. The
	// pattern pads to at least two digits on each side: 5.5 gives "05.50", 0 gives "00.00", and
	// 123.456 gives "123.46".
	public String formatFigureToTwoPlaces(double avg) {
		Locale.getDefault();
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat myFormatter = new DecimalFormat("00.00", otherSymbols);
		String output = myFormatter.format(avg);
		return output;
	}

	// Outstation
	private class CloseCartypeOutstationClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
			// Keeping the current Y and scrolling X back to 0 brings the first vehicle into view.
			// The click then makes vehicle 1 the selection again after the outstation panel
			// closes.
			scrollViewLayoutTaxiTypes.scrollTo(0, scrollViewLayoutTaxiTypes.getScrollY());
			ibtnVehicle1.performClick();
		}

	}

	private class VehicleTypeSevenButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.debug("Vehicle type 7 Button on Click");
			manageVehicleSelections("7");
			ibtnVehicle7.setSelected(true);
			carId = "7";
			setVehicleCarText();

			// The outstation panel opens only after carId and the vehicle text are updated for
			// type 7. Closing it falls back to vehicle 1.
			rltLayoutCarLayoutOutstation.setVisibility(View.VISIBLE);
		}

	}

}
