/*
 * Fills a spinner with car-type names from a string array, giving each row an icon chosen by its
 * position and a Roboto typeface loaded from assets. getView and getDropDownView build rows the
 * same way: inflate item_spn_car_types only when no recycled view is given, cache its two child
 * views in a ViewHolder stored as the view's tag, then set the text, the icon through setCarTypes
 * and the font through setfont. The constructor's array is the one source for both the row count
 * and the row text.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.utils.AppConstants;

import java.text.NumberFormat;

/**
 * Adapter showing the car types with their icons in a spinner.
 */
public class CarTypeAdapter extends ArrayAdapter<String> implements AppConstants
{
	private LayoutInflater inflater;
	/**
	 * Row labels indexed directly by getCount, getView and getDropDownView, so a null array throws
	 * on the first call.
	 */
	private String[] countryList;
	private Context mContext;
	private Typeface typefaceOpenSansRegular;
	private NumberFormat formatter;

	public CarTypeAdapter(Context context, String[] _countryList) {
		super(context, R.layout.item_spn_car_types, _countryList);
		mContext = context;
		countryList = _countryList;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded once here and reused by setfont for every row, rather than read from assets on
		// each bind.
		typefaceOpenSansRegular = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
		formatter = ApplicationController.getNumberFormatter();
	}

	/**
	 * Matches the array passed to super, so the spinner never asks for a position past the end of
	 * countryList.
	 */
	public int getCount() {
		return countryList.length;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh view gets a new holder and its tag; a recycled view already carries that tag,
		// which is why setTag must run before the view is ever reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_spn_car_types, parent, false);
			holder.txtCarName = (TextView) convertView.findViewById(R.id.txt_car_name);
			holder.ivCarType = (ImageView) convertView.findViewById(R.id.iv_car_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtCarName.setText(countryList[position]);
		// The icon key is the 1-based position as text: position 0 gives "1" and the type_1 icon.
		// Only positions 0 to 4 set an icon; a row past that has its image cleared.
		setCarTypes(""+(position+1), holder);
		setfont(holder);
		return convertView;
	}

	/**
	 * Builds the open-list rows from the same layout and holder as getView, so the closed spinner
	 * and its dropdown look alike and either can reuse the other's recycled views.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_spn_car_types, parent, false);
			holder.txtCarName = (TextView) convertView.findViewById(R.id.txt_car_name);
			holder.ivCarType = (ImageView) convertView.findViewById(R.id.iv_car_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtCarName.setText(countryList[position]);
		setCarTypes(""+(position+1), holder);
		setfont(holder);
		return convertView;
	}

	private void setfont(ViewHolder holder) {

		holder.txtCarName.setTypeface(typefaceOpenSansRegular);
	}

	/**
	 * Comparing trimmed text means " 2" matches like "2"; for position 5 the key is "6", which
	 * falls to the else branch.
	 */
	private void setCarTypes(String carId, ViewHolder holder){

		//the icon is chosen by the 1-based position of the car type
		if(carId.trim().equals("1")){
			holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_1);
		}
		else if(carId.trim().equals("2")){
			holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_2);
		}
		else if(carId.trim().equals("3")){
			holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_3);
		}
		else if(carId.trim().equals("4")){
			holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_4);
		}
		else if(carId.trim().equals("5")){
			holder.ivCarType.setImageResource(R.drawable.img_booking_vehicle_type_5);
		}
		else {
			// Clearing here stops a recycled row from keeping the icon of the row it showed
			// before.
			holder.ivCarType.setImageDrawable(null);
		}
	}

	/**
	 * Holds the two child views looked up once per inflated row, so later binds skip findViewById.
	 */
	public class ViewHolder
	{
		TextView txtCarName;
		ImageView ivCarType;
		
		public TextView gettxtCarName()
		{
			return txtCarName;
		}

		public void settxtCarName(TextView txtCarName)
		{
			this.txtCarName = txtCarName;
		}
	}
}
