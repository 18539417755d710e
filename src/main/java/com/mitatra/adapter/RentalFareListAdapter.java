/*
 * Shows rental packages as a single-choice radio list, each row labelled with a duration from
 * DateUtils and a kilometre limit. The chosen row is kept in selectedPosition. Tapping a row
 * stores its position from the view tag, rebinds every row so only it is checked, and then passes
 * that row's RentalFareModel to the registered PackageRadioClickListener.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.RentalFareModel;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.DateUtils;

import java.util.ArrayList;

public class RentalFareListAdapter extends  RecyclerView.Adapter<RentalFareListAdapter.CustomViewHolder> {

    private Activity mActivity;
    public ArrayList<RentalFareModel> packageResponseModels;
    private LayoutInflater inflater;
    private Typeface typefaceOpenSansRegular;
    /**
     * Starts at 0, so the first package is checked until the user picks another.
     */
    private int selectedPosition = 0;
    /**
     * Must be set with setOnPackageRadioClickListener before a row can be tapped, because
     * PackageRadioClicked calls it directly.
     */
    private PackageRadioClickListener onPackageRadioClickListener;

    public RentalFareListAdapter(PassengerMenuActivity activity, ArrayList<RentalFareModel> tempList) {
        this.mActivity = activity;
        this.packageResponseModels = tempList;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typefaceOpenSansRegular = Typeface.createFromAsset(mActivity.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rental_package, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(v);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // The distance text is hidden for every row and is never filled in here.
        holder.txtDistance.setVisibility(View.GONE);

        long rentalHours = packageResponseModels.get(position).getRentalHours();
        long rentalKM = packageResponseModels.get(position).getRentalKilometer();

        // The label is written only when both hours and kilometres are positive. Otherwise this
        // bind leaves the radio's text as it was.
        if (rentalHours > 0 && rentalKM > 0)
        {
            // For 4 hours and 40 km, the label is the duration text DateUtils builds for 4, then "
            // 40 ", then the rental_km string.
            holder.rbPackage.setText( DateUtils.calculateRentalDuration(rentalHours, mActivity) + " " + String.valueOf(rentalKM) + " "+ mActivity.getResources().getString(R.string.rental_km));
        }
        // Checked state is reset on each bind so recycled rows reflect only selectedPosition.
        holder.rbPackage.setChecked(position == selectedPosition);
        // PackageRadioClicked reads this position tag back as the new selection.
        holder.rbPackage.setTag(position);
        holder.rbPackage.setOnClickListener(new PackageRadioClicked(packageResponseModels.get(position)));

        setfont(holder);
    }


    @Override
    public int getItemCount() {
        return packageResponseModels.size();
    }

    private void setfont(CustomViewHolder holder) {
        holder.rbPackage.setTypeface(typefaceOpenSansRegular);
    }

    private class PackageRadioClicked implements View.OnClickListener {

        RentalFareModel rentalPackageDetailsModel;

        public PackageRadioClicked(RentalFareModel rentalPackageDetailsModel) {
            this.rentalPackageDetailsModel = rentalPackageDetailsModel;
        }

        @Override
        public void onClick(View v) {
            // Order matters here: the selection is updated and all rows are rebound before the
            // listener sees the chosen package.
            selectedPosition = (int) v.getTag();
            RentalFareListAdapter.this.notifyDataSetChanged();
            onPackageRadioClickListener.onPackageRadioSelection(rentalPackageDetailsModel);
        }

    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        RadioButton rbPackage;
        TextView txtDistance;

        public CustomViewHolder(View itemView) {
            super(itemView);
            rbPackage = (RadioButton) itemView.findViewById(R.id.rb_package);
            txtDistance = (TextView) itemView.findViewById(R.id.txt_distance);
        }
    }

    public interface PackageRadioClickListener {
        void onPackageRadioSelection(RentalFareModel rentalFareModel);
    }

    public void setOnPackageRadioClickListener(PackageRadioClickListener onPackageRadioClickListener) {
        this.onPackageRadioClickListener = onPackageRadioClickListener;
    }
}
