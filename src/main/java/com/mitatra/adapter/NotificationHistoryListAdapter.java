/*
 * Shows a history of notifications, keeping them in the natural order of NotificationModel by
 * sorting the list at construction and on every notifyDataSetChanged. Each row shows a greeting
 * with the user's stored first name, the message, and the time elapsed since the notification was
 * created. At most one row, at positionSwipeToDelete, shows a delete button with an overlay.
 * Tapping that overlay hides both and clears the position.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.model.NotificationModel;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.DateUtils;

import java.util.Collections;
import java.util.List;

public class NotificationHistoryListAdapter extends BaseAdapter {

	private Activity activity;
	private List<NotificationModel> notificationMapsList;
	private LayoutInflater inflater;
	private Typeface typeFaceMyriad;
	private Typeface typeFaceButton, typefaceSemiBold;
	private AppPreferenceManager appPreferenceManager;
	/**
	 * A value of -1 means no row is in delete mode.
	 */
	private int positionSwipeToDelete = -1;

	public NotificationHistoryListAdapter(Activity activity,
			List<NotificationModel> notificationMapsList) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.notificationMapsList = notificationMapsList;
		this.typeFaceMyriad = ((SlidingFragmentActivity) activity)
				.createTypeFace("Roboto-Regular.ttf");
		this.typeFaceButton = ((SlidingFragmentActivity) activity)
				.createTypeFace("Roboto-Regular.ttf");
		this.typefaceSemiBold = ((SlidingFragmentActivity) activity)
				.createTypeFace("Roboto-Medium.ttf");
		this.appPreferenceManager = new AppPreferenceManager(activity);
		// The caller's list is sorted in place, so the caller sees the new order too;
		// NotificationModel must be Comparable.
		Collections.sort(notificationMapsList);
	}

	/**
	 * The new list is not sorted here; it is sorted only when notifyDataSetChanged is next called.
	 */
	public void setNotificationMapsList(List<NotificationModel> notificationMapsList) {
		this.notificationMapsList = notificationMapsList;
	}

	public void setPositionSwipeToDelete(int positionSwipeToDelete) {
		this.positionSwipeToDelete = positionSwipeToDelete;
	}

	@Override
	public int getCount() {
		return notificationMapsList.size();
	}

	@Override
	public Object getItem(int position) {
		return notificationMapsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_notification_list,
					null);
			setAllTypeface(convertView);
			setHolderView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The greeting is the same on every row and reads the first name from preferences on each
		// bind.
		holder.txtName.setText(activity.getResources().getString(
				R.string.hi_text)
				+ " "
				+ appPreferenceManager.getFirstName() + ",");

		holder.txtMessage.setText(notificationMapsList.get(position)
				.getMessage());
		Long milli = notificationMapsList.get(position).getCreatedAt();
		// Converts the stored creation time in milliseconds into relative text through the shared
		// DateUtils instance.
		holder.txtTimeAgo.setText(DateUtils.getInstance()
				.getTimeDifference(milli, activity));

		// For example, with positionSwipeToDelete 4, only row 4 shows the delete button and
		// overlay. The else branch hides them because recycled rows may still be showing them.
		if (positionSwipeToDelete == position) {

			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.imgOverlay.setVisibility(View.VISIBLE);
			// The listener changes only this row's views and the field, without refreshing the
			// list.
			holder.imgOverlay.setOnClickListener(new OverlayClickListner(holder));
		} else {
			holder.btnDelete.setVisibility(View.GONE);
			holder.imgOverlay.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setHolderView(ViewHolder holder, View convertView) {
		holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
		holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_msg);
		holder.txtTimeAgo = (TextView) convertView
				.findViewById(R.id.txt_time_ago);
		holder.imgOverlay = (ImageView) convertView
				.findViewById(R.id.img_my_booking_history_overlay);
		holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
		// This must run after setAllTypeface, which is called first in getView; otherwise the
		// regular font would overwrite the medium font on the delete button.
		holder.btnDelete.setTypeface(typefaceSemiBold);
	}

	/**
	 * Recursively applies the regular font to every TextView leaf, skipping ViewGroups with no
	 * children.
	 */
	private void setAllTypeface(View v) {
		// iterate over all the views present in a layout
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeFaceMyriad);
		}
	}

	class ViewHolder {

		TextView txtName, txtMessage, txtTimeAgo;
		Button btnDelete;
		ImageView imgOverlay;

	}

	private class OverlayClickListner implements View.OnClickListener{
		
		private ViewHolder holder;
		public OverlayClickListner(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			holder.btnDelete.setVisibility(View.GONE);
			holder.imgOverlay.setVisibility(View.GONE);
			// Clearing the position keeps the next getView for this row from showing the delete
			// controls again.
			positionSwipeToDelete = -1;
		}
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		Collections.sort(notificationMapsList);
		super.notifyDataSetChanged();
	}

}
