/*
 * Shows the fare details of one rental package in a title-less dialog with a transparent window.
 * onCreate sets up the window and then initUI finds the views, wires the close button, applies the
 * regular font to the three label views and fills every view from the package model. The vehicle
 * name comes from the package's car type id, and each price row is the currency symbol from the
 * stored app settings followed by the raw charge value. The only interaction is the close button,
 * which dismisses the dialog.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;

import java.text.NumberFormat;

public class RentalPackageInfoDialog extends Dialog {

    private Activity activity;
    private Typeface typeFaceGeosansLight;
    private ImageButton ibtnClose;
    private TextView txtAddTime;
    private TextView txtAddCharge;
    private TextView txtPkgDes;
    private TextView txtAddTimeVal;
    private TextView txtAddChargeVal;
    private TextView txtPkgDesVal;

    private RentalFareDetailsModel packageResponseModel;
    private ApiCallAsyncTaskDelegate delegate;
    private double toll = 0;
    private double tips = 0;
    private NumberFormat formatter;
    private AppPreferenceManager appPreferenceManager;
    private TextView txtVehicleName;

    public RentalPackageInfoDialog(Activity activity, RentalFareDetailsModel packageResponseModel) {
        super(activity);
        this.activity = activity;
        this.packageResponseModel = packageResponseModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formatter = ApplicationController.getNumberFormatter();
        // Window features have to be requested before setContentView, so this call stays ahead of
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_package_info);
        appPreferenceManager = new AppPreferenceManager(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI();
    }

    private void initUI() {
        txtAddTime = (TextView) findViewById(R.id.txt_add_time);
        txtAddCharge = (TextView) findViewById(R.id.txt_add_dis);
        txtPkgDes = (TextView) findViewById(R.id.txt_pkg_desc);
        txtAddTimeVal = (TextView) findViewById(R.id.txt_add_time_value);
        txtAddChargeVal = (TextView) findViewById(R.id.txt_add_dis_value);
        txtPkgDesVal = (TextView) findViewById(R.id.txt_pkg_desc_value);
        ibtnClose = (ImageButton) findViewById(R.id.ibtn_close);
        txtVehicleName = (TextView) findViewById(R.id.txt_vehicle_name);
        // The regular font is loaded from the app assets and is applied only to the label views in
        // setTypeface, not to the value views.
        typeFaceGeosansLight = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),
                "Roboto-Regular.ttf");
        // setData needs the views found above, so it runs last.
        setListener();
        setTypeface();
        setData();
    }

    private void setData() {
        // The id is trimmed and compared without case; only ids "1" to "4" set a vehicle name, and
        // any other or empty id leaves the text from the layout.
        if (!TextUtils.isEmpty(packageResponseModel.getCarTypeId())) {
            if (packageResponseModel.getCarTypeId().trim().equalsIgnoreCase("1")) {
                txtVehicleName.setText(activity.getString(R.string.cartype_1));

            } else if (packageResponseModel.getCarTypeId().trim().equalsIgnoreCase("2")) {
                txtVehicleName.setText(activity.getString(R.string.cartype_2));

            } else if (packageResponseModel.getCarTypeId().trim().equalsIgnoreCase("3")) {
                txtVehicleName.setText(activity.getString(R.string.cartype_3));

            } else if (packageResponseModel.getCarTypeId().trim().equalsIgnoreCase("4")) {
                txtVehicleName.setText(activity.getString(R.string.cartype_4));
            }
        }
        long rentalHours = packageResponseModel.getRentalHours();
        long rentalKM = packageResponseModel.getRentalKilometer();
        // The package line is written only when both hours and kilometres are positive; for
        // example 80 km gives the duration text, then " 80 " and the kilometre label. Otherwise
        // the layout text stays.
        if (rentalHours > 0 && rentalKM > 0) {
            txtPkgDes.setText(DateUtils.calculateRentalDuration(rentalHours, activity) + " " + String.valueOf(rentalKM) + " " + activity.getResources().getString(R.string.rental_km));
        }
        // Each price row reads the currency symbol by parsing the stored settings data again, then
        // adds three spaces and the charge as the model returns it, with no number formatting.
        txtPkgDesVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + packageResponseModel.getRentalCharges());
        txtAddChargeVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + packageResponseModel.getRentalAdditionalKilometerCharges());
        txtAddCharge.setText(R.string.additional_km);
        txtAddTime.setText(R.string.additional_minutes);
        txtAddTimeVal.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + packageResponseModel.getRentalAdditionalMinuteCharges());
    }

    private void setListener() {
        ibtnClose.setOnClickListener(new CancelOnClickListener());

    }

    private void setTypeface() {
        txtAddCharge.setTypeface(typeFaceGeosansLight);
        txtAddTime.setTypeface(typeFaceGeosansLight);
        txtPkgDes.setTypeface(typeFaceGeosansLight);
    }

    private class CancelOnClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            RentalPackageInfoDialog.this.dismiss();
        }
    }
}
