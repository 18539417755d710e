/*
 * Lists dashboard summary rows, each showing a date, trip count, earnings and average rating from
 * a DashboardSummaryModel. The constructor copies the caller's list, keeps the date format and
 * loads a typeface through the hosting SlidingFragmentActivity. getView picks between a weekly
 * range and a single date based on that format, runs the numbers through CommonUtils formatting
 * and bolds each field. setAllTypeface walks a newly inflated row once to give every TextView the
 * loaded typeface.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.model.DashboardSummaryModel;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;

import java.util.ArrayList;

public class DashboardSummaryAdapter extends BaseAdapter
{
    private Activity activity;
    private LayoutInflater mLayoutInflater;
    
    /**
     * The adapter's own copy, so later changes to the caller's list do not appear in this adapter.
     */
    private ArrayList<DashboardSummaryModel> summaryList = new ArrayList<DashboardSummaryModel>();
    /**
     * Created by casting the activity to SlidingFragmentActivity, so any other activity type
     * throws ClassCastException in the constructor.
     */
    private Typeface typeFaceVarelaRound;
    private String dateFormat;
    
    public DashboardSummaryAdapter(Activity activity, ArrayList<DashboardSummaryModel> summaryList, String _dateFormat) 
    {
        this.activity = activity;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.summaryList.addAll(summaryList);
        
        // Read on every bind to choose how the date is shown; it must not be null, because getView
        // calls trim on it.
        dateFormat = _dateFormat;
        
        //set typeface
		typeFaceVarelaRound = ((SlidingFragmentActivity) activity).createTypeFace("Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return summaryList.size();
    }

    @Override
    public DashboardSummaryModel getItem(int position) {
        return summaryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) 
        {
            // Inflated with a null parent, so layout params set on the root of item_dashboard are
            // not applied.
            convertView = mLayoutInflater.inflate(R.layout.item_dashboard, null);
            holder = new ViewHolder();
            
            holder.txtDateTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txtTripCountValue = (TextView) convertView.findViewById(R.id.txt_trip_count_value);
            holder.txtEarnings = (TextView) convertView.findViewById(R.id.txt_earnings);
            holder.txtAverageRating = (TextView) convertView.findViewById(R.id.txt_average_rating);
            
            convertView.setTag(holder);
            // Runs only for newly inflated rows, because a recycled row already has the typeface.
            setAllTypeface(convertView);
        } 
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Only this exact pattern, ignoring case and surrounding spaces, shows a range; the end is
        // a fixed offset of 518,400,000 ms (6 × 86,400,000), so a start of 0 gives an end of
        // 518,400,000. Every other format shows one date through getDateStringFromLong.
        if(dateFormat.trim().equalsIgnoreCase("MMMM dst, yyyy"))
        {
        	//weekly range: start date to start date plus six days
        	holder.txtDateTime.setText(DateUtils.getWeekFormattedDate(summaryList.get(position).getDate(), true) 
        			+ " " + activity.getResources().getString(R.string.msg_to) + " " 
        			+ DateUtils.getWeekFormattedDate((summaryList.get(position).getDate()+518400000L), false));
        }	
        else
        {
        	holder.txtDateTime.setText(DateUtils.getDateStringFromLong(summaryList.get(position).getDate(), dateFormat));
        }

        // Earnings pass through formatFigureToTwoPlaces and then CommonUtils.formatter; a null
        // total throws on doubleValue.
        holder.txtEarnings.setText(CommonUtils.formatter(CommonUtils.formatFigureToTwoPlaces(summaryList.get(position).getTotalEarning().doubleValue())));
        // The rating is narrowed to float before the same two-step formatting.
        holder.txtAverageRating.setText(CommonUtils.formatter(CommonUtils.formatFigureToTwoPlaces(summaryList.get(position).getAvgRating().floatValue())));
        holder.txtTripCountValue.setText(CommonUtils.formatter(""+summaryList.get(position).getTripCount()));
        
		// Passing the current typeface keeps the family set by setAllTypeface and only adds bold,
		// and this runs on every bind.
		holder.txtEarnings.setTypeface(holder.txtEarnings.getTypeface(), Typeface.BOLD);
		holder.txtAverageRating.setTypeface(holder.txtAverageRating.getTypeface(), Typeface.BOLD);
		holder.txtDateTime.setTypeface(holder.txtDateTime.getTypeface(), Typeface.BOLD);
		holder.txtTripCountValue.setTypeface(holder.txtTripCountValue.getTypeface(), Typeface.BOLD);
		
        return convertView;
    }

    private static class ViewHolder
    {
        private TextView txtDateTime;
        private TextView txtTripCountValue;
        private TextView txtEarnings;
        private TextView txtAverageRating;
    }

	/**
	 * Recurses into every ViewGroup that has children; a TextView gets the typeface, and an empty
	 * ViewGroup is left unchanged.
	 */
	private void setAllTypeface(View v) 
	{
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) 
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) 
			{
				View child = ((ViewGroup) v).getChildAt(i);
				setAllTypeface(child);
			}
		} 
		else if (v instanceof TextView) 
		{
			((TextView) v).setTypeface(typeFaceVarelaRound);
		}
	}
}
