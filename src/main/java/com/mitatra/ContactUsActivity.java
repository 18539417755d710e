/*
 * Shows support contact details fetched from the server: phone numbers, email, fax, address and a
 * map position. onCreate requests the map asynchronously in initUi and then starts the API task;
 * the task's callback parses the response and fills the views through setData. Map readiness and
 * the API result can arrive in either order. setLocation does nothing until contactMap is set, and
 * the parsed position is kept in latLng so the my-location button can move the camera there later.
 */
package com.mitatra;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitatra.model.ContactUsModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.ui.AbstractFragmentActivity;

public class ContactUsActivity extends AbstractFragmentActivity {

    private Activity activity;

    private TextView txtPhone1, txtPhone2, txtEmail, txtFax, txtAddress;
    private ContactUsModel contactModel;
    private ResponseParser responseParser;
    private ImageButton ibtnMyLocation;
    /**
     * Last valid position from the server; stays null until a response with both coordinates
     * non-zero arrives.
     */
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        this.activity = this;
        // The parser must exist before callContactApiTask runs, because the result callback uses
        // it.
        responseParser = new ResponseParser(activity);
        initUi();
        callContactApiTask();
        setStatusBar();
    }

    private void initUi() {
        super.initUI();
        SupportMapFragment mapView = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView);
        // contactMap is filled in later by GoogleMapSetup; until then setLocation skips all map
        // calls.
        mapView.getMapAsync(new GoogleMapSetup());

        txtHeader.setText(getString(R.string.contact_support));
        txtNotificationCount.setVisibility(View.GONE);

        txtAddress = (TextView) findViewById(R.id.txt_address_val);
        txtFax = (TextView) findViewById(R.id.txt_fax_val);
        txtEmail = (TextView) findViewById(R.id.txt_email_val);
        txtPhone1 = (TextView) findViewById(R.id.txt_phone1_val);
        txtPhone2 = (TextView) findViewById(R.id.txt_phone2_val);
        ibtnMyLocation = (ImageButton) findViewById(R.id.ibtn_my_location);

        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-centres on the loaded position; each press also adds another marker at the
                // same point.
                setLocation(latLng);
            }
        });
    }

    public void callContactApiTask() {
        ApiCallAsyncTask contactApiCallAsyncTask = AsyncTaskForRequest.getContactApiTask(activity, new ContactApiCallResult());
        contactApiCallAsyncTask.setProgressBarMessage(getString(R.string.loading));
        contactApiCallAsyncTask.execute(contactApiCallAsyncTask);
    }

    private void setData(ContactUsModel model) {
        // A number that already starts with + is shown as is. Otherwise a non-empty country code
        // is prefixed, so code +1 and number 12345 give +112345; with no code the bare number is
        // shown.
        if (model.getPhoneNumberOne().startsWith("+")) {
            txtPhone1.setText(model.getPhoneNumberOne());
        } else if (!TextUtils.isEmpty(model.getPhoneNumberOneCode())) {
            txtPhone1.setText(model.getPhoneNumberOneCode() + model.getPhoneNumberOne());
        } else {
            txtPhone1.setText(model.getPhoneNumberOne());
        }

        if (model.getPhoneNumberTwo().startsWith("+")) {
            txtPhone2.setText(model.getPhoneNumberTwo());
        } else if (!TextUtils.isEmpty(model.getPhoneNumberTwoCode())) {
            txtPhone2.setText(model.getPhoneNumberTwoCode() + model.getPhoneNumberTwo());
        } else {
            txtPhone2.setText(model.getPhoneNumberTwo());
        }

        txtEmail.setText(model.getEmail());
        txtAddress.setText(model.getAddress());
        txtFax.setText(model.getFax());

        // parseDouble throws on null or non-numeric text; such a coordinate is treated as 0, which
        // means no location.
        double latitude = 0;
        double longitude = 0;
        try {
            latitude = Double.parseDouble(model.getLatitude());
            longitude = Double.parseDouble(model.getLongitude());
        } catch (NumberFormatException | NullPointerException e) {
            longitude = 0;
        }

        // Both coordinates must be non-zero, so a point exactly on the equator or the prime
        // meridian is treated the same as a missing location.
        if ((latitude != 0.0) && (longitude != 0.0)) {
            LatLng latLng = new LatLng(latitude, longitude);
            this.latLng = latLng;
            setLocation(latLng);
        }
    }

    private void setLocation(LatLng latLng) {
        // The map may not be ready yet, or no location may have been loaded
        if (contactMap == null || latLng == null) {
            return;
        }
        // Builds a north-up view (bearing 0) at zoom level 12, centred on the point.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).bearing(0).build();
        contactMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        contactMap.addMarker(new MarkerOptions().position(latLng));
    }

    private class ContactApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            ContactUsModel model = responseParser.getContactUsModel(result);
            // A null parse result leaves the views as they are and keeps any earlier contactModel.
            if (model != null) {
                contactModel = model;
                setData(model);
            }
        }
    }

    /**
     * Null until onMapReady runs.
     */
    private GoogleMap contactMap;
    private class GoogleMapSetup implements OnMapReadyCallback{
        @Override
        public void onMapReady(GoogleMap googleMap) {
            contactMap = googleMap;
        }
    }
}
