/*
 * Shows rental fare entries as a single-choice list of car types, each row a radio button labelled
 * from the entry's car type id. The chosen row is kept in selectedPosition. Tapping a radio stores
 * that row from the view tag, rebinds every row so only it stays checked, and then tells the
 * registered CarTypeRadioClickListener. Only the checked row shows its fare, and tapping that fare
 * text reports the same entry with isInfoClick true.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;

import java.util.ArrayList;

public class RentalCarTypeListAdapter extends RecyclerView.Adapter<RentalCarTypeListAdapter.CustomViewHolder> {

    private Activity mActivity;
    public ArrayList<RentalFareDetailsModel> rentalFareDetailsModelList;
    private LayoutInflater inflater;
    private Typeface typefaceOpenSansRegular;
    /**
     * Index of the checked row. Starting at 0 makes the first entry selected before any tap, and
     * only a radio click changes it.
     */
    private int selectedPosition = 0;
    /**
     * Must be set through setOnCarTypeRadioClickListener before the user taps a row, since both
     * click handlers call it directly.
     */
    private CarTypeRadioClickListener onCarTypeRadioClickListener;
    private AppPreferenceManager appPreferenceManager;

    public RentalCarTypeListAdapter(PassengerMenuActivity activity, ArrayList<RentalFareDetailsModel> tempList) {
        this.mActivity = activity;
        this.rentalFareDetailsModelList = tempList;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font is loaded from assets once here and reused by setfont on every bind.
        typefaceOpenSansRegular = Typeface.createFromAsset(mActivity.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rental_car_details, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(v);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // A preference manager is built on each bind and is only read to get the currency symbol
        // for the fare text.
        appPreferenceManager = new AppPreferenceManager(mActivity);

        String carTypeId = rentalFareDetailsModelList.get(position).getCarTypeId();
        double baseFare = rentalFareDetailsModelList.get(position).getRentalCharges();

        String carTypeName = getCarTypeName(carTypeId);

        // getCarTypeName returns null for ids other than "1" to "5". In that case the label is
        // cleared in this bind.
        if (!TextUtils.isEmpty(carTypeName)) {
            holder.rbCarType.setText(carTypeName);
        } else {
            holder.rbCarType.setText("");
        }

        // Checked state is set on every bind so a recycled holder never keeps the check of the row
        // it showed before.
        holder.rbCarType.setChecked(position == selectedPosition);

        // The fare line appears only for the checked row and only when the charge is positive.
        // Every other row hides it, so a recycled view cannot show a stale fare.
        if (holder.rbCarType.isChecked() && baseFare > 0) {
            // The trimmed currency symbol and the double are joined with three spaces; for
            // example, symbol S and charge 250.0 give "S   250.0".
            holder.txtPackageInfo.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim() + "   " + baseFare);
            holder.txtPackageInfo.setVisibility(View.VISIBLE);
        } else {
            holder.txtPackageInfo.setVisibility(View.GONE);
        }

        // The adapter position is stored on the radio so CarTypeRadioClicked can read it back as
        // the new selectedPosition.
        holder.rbCarType.setTag(position);
        // A new listener is made on each bind and captures the model for this position, so a click
        // reports the entry the row currently shows.
        holder.rbCarType.setOnClickListener(new CarTypeRadioClicked(rentalFareDetailsModelList.get(position)));

        holder.txtPackageInfo.setOnClickListener(new CarTypeInfoClicked(rentalFareDetailsModelList.get(position)));

        setfont(holder);
    }


    @Override
    public int getItemCount() {
        return rentalFareDetailsModelList.size();
    }

    private void setfont(CustomViewHolder holder) {
        holder.rbCarType.setTypeface(typefaceOpenSansRegular);
    }

    private class CarTypeInfoClicked implements View.OnClickListener {

        RentalFareDetailsModel rentalFareDetailModel;

        public CarTypeInfoClicked(RentalFareDetailsModel rentalFareDetailModel) {
            this.rentalFareDetailModel = rentalFareDetailModel;
        }

        @Override
        public void onClick(View v) {
            onCarTypeRadioClickListener.onCarTypeRadioSelection(rentalFareDetailModel, true);
        }
    }

    private class CarTypeRadioClicked implements View.OnClickListener {

        RentalFareDetailsModel rentalFareDetailModel;

        public CarTypeRadioClicked(RentalFareDetailsModel rentalFareDetailModel) {
            this.rentalFareDetailModel = rentalFareDetailModel;
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored in onBindViewHolder, which is why the tag must hold an
            // Integer for this cast.
            selectedPosition = (int) v.getTag();
            // Rebinding every row unchecks the old choice and shows the fare on the new one before
            // the listener is told.
            RentalCarTypeListAdapter.this.notifyDataSetChanged();
            onCarTypeRadioClickListener.onCarTypeRadioSelection(rentalFareDetailModel, false);
        }
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        RadioButton rbCarType;
        TextView txtPackageInfo;

        public CustomViewHolder(View itemView) {
            super(itemView);
            rbCarType = (RadioButton) itemView.findViewById(R.id.rb_car_type);
            txtPackageInfo = (TextView) itemView.findViewById(R.id.txt_package_info);
        }
    }

    public interface CarTypeRadioClickListener {
        void onCarTypeRadioSelection(RentalFareDetailsModel rentalFareDetailModel, boolean isInfoClick);
    }

    public void setOnCarTypeRadioClickListener(CarTypeRadioClickListener onCarTypeRadioClickListener) {
        this.onCarTypeRadioClickListener = onCarTypeRadioClickListener;
    }

    /**
     * Maps a trimmed id of "1" to "5" to the matching string resource, so " 3 " gives cartype_3.
     * Any other id gives null, and a null id throws on trim.
     */
    private String getCarTypeName(String carTypeId) {
        String carType = null;
        if (carTypeId.trim().equals("1")) {
            carType = mActivity.getString(R.string.cartype_1);
        } else if (carTypeId.trim().equals("2")) {
            carType = mActivity.getString(R.string.cartype_2);
        } else if (carTypeId.trim().equals("3")) {
            carType = mActivity.getString(R.string.cartype_3);
        } else if (carTypeId.trim().equals("4")) {
            carType = mActivity.getString(R.string.cartype_4);
        } else if (carTypeId.trim().equals("5")) {
            carType = mActivity.getString(R.string.cartype_5);
        }

        return carType;
    }
}
