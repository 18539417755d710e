/*
 * Shows the support screen: a map, contact text fields and buttons that call, email or recenter
 * the map on the support location. onCreateView prepares the views, starts the map loading
 * asynchronously and fires the contact API request. The two results arrive in either order and
 * meet through shared fields: ContactApiCallResult stores the parsed model and, through setData,
 * the parsed location, while GoogleMapSetup stores the map. setLocation draws only once both the
 * map and a location exist. The call and email listeners read the stored model at tap time, so
 * taps before the API answers do nothing.
 */
package com.mitatra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.ContactUsModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragment;

import java.text.NumberFormat;

/**
 * The header text and right button changed in initView come from the base class through initUI.
 */
public class SupportFragment extends AbstractFragment {
private View view;
private ImageButton ibtnMyLocation;
/**
 * Stays null until GoogleMapSetup runs; setLocation returns early until then.
 */
private GoogleMap contactMap;
private TextView txtAddress,txtEmail,txtPhone1,txtPhone2,txtFax;
private PermissionUtil permissionUtil;
private Activity activity;
private NumberFormat formatter;
/**
 * Null until the contact API returns a parsable model; the call and email listeners check it on
 * every tap.
 */
private ContactUsModel contactModel;
/**
 * Set only when both parsed coordinates are nonzero; the location button and onMapReady use it to
 * place the map again.
 */
private LatLng latLng;

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The layout is inflated without a parent, so the returned view carries no layout params from
    // the container.
    view = inflater.inflate(R.layout.fragment_support, null);
    activity=getActivity();
    permissionUtil=new PermissionUtil();
    formatter=ApplicationController.getNumberFormatter();
    // Views must be found before the API request starts, because setData writes into them when the
    // result comes back.
    initView(view);
    callContactApiTask();
    return view;
}
    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(getResources().getString(R.string.menu_support));
        ibtnRight.setVisibility(View.GONE);
        // The map fragment is looked up among this fragment's child fragments, so R.id.mapView
        // must be declared inside fragment_support.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(new GoogleMapSetup());
        txtAddress=(TextView)view.findViewById(R.id.txt_address_val);
        txtFax=(TextView)view.findViewById(R.id.txt_fax_val);
        txtEmail=(TextView)view.findViewById(R.id.txt_email_val);
        txtPhone1=(TextView)view.findViewById(R.id.txt_phone1_val);
        txtPhone2=(TextView)view.findViewById(R.id.txt_phone2_val);
        ibtnMyLocation=(ImageButton)view.findViewById(R.id.ibtn_my_location);
        ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(latLng!=null){
                    setLocation(latLng);
                }
            }
        });

    }

    /**
     * The result is delivered to ContactApiCallResult, which parses it and fills the screen; the
     * progress message is set before execute so it shows for the whole request.
     */
    public void callContactApiTask(){
        ApiCallAsyncTask task= AsyncTaskForRequest.getContactApiTask(activity,new ContactApiCallResult());
        task.setProgressBarMessage(getString(R.string.loading));
        task.execute(task);
    }


    /**
     * Empty model fields leave the matching TextView at its layout default rather than clearing
     * it.
     */
    private void setData(ContactUsModel model){

        // A number already starting with "+" is shown as is; otherwise its code is put in front
        // when present. For example, "5551234" with code "+1" shows "+15551234", while "+15551234"
        // shows unchanged.
        if(!TextUtils.isEmpty(model.getPhoneNumberOne())){
            if(model.getPhoneNumberOne().startsWith("+")){
                txtPhone1.setText(model.getPhoneNumberOne());
            }
            else {
                if(!TextUtils.isEmpty(model.getPhoneNumberOneCode())){
                    txtPhone1.setText(model.getPhoneNumberOneCode()+model.getPhoneNumberOne());
                }else {
                    txtPhone1.setText(model.getPhoneNumberOne());
                }
            }
        }

        if(!TextUtils.isEmpty(model.getPhoneNumberTwo())){
            if(model.getPhoneNumberTwo().startsWith("+")){
                txtPhone2.setText(model.getPhoneNumberTwo());
            }
            else {
                if(!TextUtils.isEmpty(model.getPhoneNumberTwoCode())){
                    txtPhone2.setText(model.getPhoneNumberTwoCode()+model.getPhoneNumberTwo());
                }else {
                    txtPhone2.setText(model.getPhoneNumberTwo());
                }
            }
        }

        if (!TextUtils.isEmpty(model.getEmail())) {
            txtEmail.setText(model.getEmail());
        }

        if (!TextUtils.isEmpty(model.getAddress())) {
            txtAddress.setText(model.getAddress());
        }

        if (!TextUtils.isEmpty(model.getFax())) {
            txtFax.setText(model.getFax());
        }
        // Double.parseDouble throws on a null or non-numeric string; such a coordinate is treated
        // as 0, which means no location.
        double latitude=0;
        double longitude=0;
        try {
            latitude=Double.parseDouble(model.getLatitude());
            longitude=Double.parseDouble(model.getLongitude());
        } catch (NumberFormatException | NullPointerException e) {
            longitude=0;
        }

        // For example, "18.5" and "73.8" place a marker and store latLng, while 0 for either
        // coordinate leaves latLng null and the map unchanged.
        if (latitude!= 0 && longitude!=0) {
            LatLng position = new LatLng(latitude,longitude);
            latLng=position;
            setLocation(position);

        }
        // The listeners are attached only after the first successful result, so before that the
        // phone and email fields do not respond to taps.
        txtPhone2.setOnClickListener(new Phone2CallOnClickListener());
        txtPhone1.setOnClickListener(new Phone1CallOnClickListener());
        txtEmail.setOnClickListener(new EmailOnClickListener());
    }

    //Google Maps
    private void setLocation(LatLng latLng){
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(12)
                .bearing(0)
                .build();

        if (contactMap == null) {
            return;
        }
        contactMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        MarkerOptions loc=new MarkerOptions().position(latLng);
        contactMap.addMarker(loc);
    }

    /**
     * If the contact data arrived before the map, the location saved in latLng is applied here.
     * Otherwise setData places it later.
     */
    private class GoogleMapSetup implements OnMapReadyCallback {

        @Override
        public void onMapReady(GoogleMap googleMap) {

            contactMap=googleMap;
            if (latLng != null) {
                setLocation(latLng);
            }
        }
    }


    /**
     * Dials the first number directly. On Marshmallow and later, when the permission looked up
     * under 108 is not granted, the tap only asks for it with request code 108, and the user must
     * tap again after granting it.
     */
    private class Phone1CallOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (contactModel != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108), 108);

                    } else {
                        if (!TextUtils.isEmpty(contactModel.getPhoneNumberOne())) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);

                            callIntent.setData(Uri.parse("tel:"+contactModel.getPhoneNumberOne()));
                            activity.startActivity(callIntent);
                        }
                    }
                } else {
                    // Below Marshmallow the permission comes from install time, so the call starts
                    // without a runtime check.
                    if (!TextUtils.isEmpty(contactModel.getPhoneNumberOne())) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);

                        callIntent.setData(Uri.parse("tel:"+contactModel.getPhoneNumberOne()));
                        activity.startActivity(callIntent);
                    }
                }

            }
        }
    }
    /**
     * Same flow as Phone1CallOnClickListener, but it dials the second number. The dialed number is
     * the raw stored value, without the code that setData may show in front of it.
     */
    private class Phone2CallOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            if(contactModel!=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
                        permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(108),108);

                    } else {
                        if(!TextUtils.isEmpty(contactModel.getPhoneNumberTwo())) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);

                            callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberTwo()));
                            activity.startActivity(callIntent);
                        }
                    }
                } else {
                    if(!TextUtils.isEmpty(contactModel.getPhoneNumberTwo())) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);

                        callIntent.setData(Uri.parse("tel:" + contactModel.getPhoneNumberTwo()));
                        activity.startActivity(callIntent);
                    }
                }

            }
        }
    }

    /**
     * Opens a share chooser target with the support address, subject and body filled in. A null or
     * empty address shows a toast instead.
     */
    private class EmailOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(contactModel!=null){
                if(contactModel.getEmail()!=null && !contactModel.getEmail().equalsIgnoreCase("")){
                    Intent SendMail = new Intent(android.content.Intent.ACTION_SEND);
                    SendMail.setType("text/html");
                    SendMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { contactModel.getEmail() });
                    SendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support email");
                    SendMail.putExtra(android.content.Intent.EXTRA_TEXT, "Support email");
                    startActivity(SendMail);
            }else {
                    Toast.makeText(activity,"Email not available",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * A null parse result is ignored, leaving earlier data on screen. contactModel is assigned
     * before setData, so the listeners attached there see the new model.
     */
    private class ContactApiCallResult implements ApiCallAsyncTaskDelegate{

        @Override
        public void apiCallResult(String result) {
            ContactUsModel model=responseParser.getContactUsModel(result);
            if(model!=null){
                contactModel=model;
                setData(model);
            }
        }
    }

}
