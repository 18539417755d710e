/*
 * Builds the rows of a side menu list from a list of MenuItem objects, inflating a row layout only
 * when no recycled view is offered and caching its child views in a ViewHolder stored as the
 * view's tag. Each getView call restyles the row completely. The row at selectedItem gets a white
 * background, bold text and the selected icon, and every other row gets the normal icon and style.
 * A notification badge appears only on the row at notificationCountPosition, and only while
 * notificationCount is above zero. The setters only store values and do not refresh the list, so
 * callers must notify the adapter afterwards.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.MenuItem;

import java.text.NumberFormat;
import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	private ArrayList<MenuItem> menuList;
	private LayoutInflater inflater;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSelectedItem is called.
	 */
	private int selectedItem;
	private Activity activity;
	private Typeface typeFaceGeoSense;
	/**
	 * Not set in the constructor, so it defaults to 0 and the badge belongs to the first row until
	 * changed.
	 */
	private int notificationCountPosition;
	private NumberFormat numberFormat;
	private int notificationCount;

	public MenuListAdapter(Activity activity, ArrayList<MenuItem> menuList) {
		this.selectedItem = 0;
		this.notificationCount = 0;
		this.menuList = menuList;
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		// The activity must be a SlidingFragmentActivity, or this cast throws ClassCastException
		// during construction.
		typeFaceGeoSense = ((SlidingFragmentActivity) activity)
				.createTypeFace("Roboto-Regular.ttf");
		this.numberFormat = ApplicationController.getNumberFormatter();
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	public void setNotificationCount(int notificationCount) {
		this.notificationCount = notificationCount;
	}

	public int getNotificationCountPosition() {
		return notificationCountPosition;
	}

	public void setNotificationCountPosition(int notificationCountPosition) {
		this.notificationCountPosition = notificationCountPosition;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it does not stay with an item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is only used when a new row is inflated; for a recycled view it is
		// replaced by the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_slider_menu, null);
			// The font is applied once per inflated row, and recycled rows keep it, so getView
			// does not reapply it.
			setAllTypeface(convertView);
			holder.rltRoot = (RelativeLayout) convertView
					.findViewById(R.id.rlt_layout_root);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txt_menu_item);
			holder.txtCredits = (TextView) convertView
					.findViewById(R.id.txt_credits_value);
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.img_menu_icon);
			holder.imgBackgroud = (ImageView) convertView
					.findViewById(R.id.img_background);
			holder.txtNotificationCountPosition = (TextView) convertView
					.findViewById(R.id.txt_notification);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.txtName.setText(menuList.get(position).getItemTitle());
		holder.imgIcon.setImageResource(menuList.get(position)
				.getIconSelected());
		{
			{
				// The background is reset first because row views are recycled, and a view last
				// used for the selected row would otherwise stay white.
				holder.rltRoot.setBackgroundColor(activity.getResources()
						.getColor(R.color.menu_item_background_color));
				// For example, with selectedItem 2, row 2 is drawn white and bold with its
				// selected icon, and rows 0, 1 and 3 use the default colour and the normal icon.
				if (position == selectedItem) {
					holder.rltRoot.setBackgroundColor(activity.getResources()
							.getColor(R.color.white));
					holder.imgIcon.setImageResource(menuList.get(position)
							.getIconSelected());
					holder.txtName
							.setTextColor(activity
									.getResources()
									.getColor(
											R.color.left_menu_item_selected_text_color));
					holder.txtName.setTypeface(typeFaceGeoSense, Typeface.BOLD);

				} else {

					holder.imgIcon.setImageResource(menuList.get(position)
							.getIcon());
					holder.txtName.setTypeface(typeFaceGeoSense, Typeface.NORMAL);
					holder.txtName.setTextColor(activity.getResources()
							.getColor(R.color.left_menu_item_text_color));
				}
			}
		}

		// With notificationCountPosition 3 and notificationCount 5, row 3 shows the badge and the
		// other rows hide it; with a count of 0, every row hides it.
		holder.txtNotificationCountPosition
				.setVisibility(notificationCountPosition == position ? notificationCount > 0 ? View.VISIBLE
						: View.GONE
						: View.GONE);
		// The text is set on every row, including hidden badges, using the application's shared
		// number formatter.
		holder.txtNotificationCountPosition.setText(""
				+ numberFormat.format(notificationCount));
		return convertView;
	}

	/**
	 * Walks the view tree depth first, giving the regular font to every TextView leaf, including
	 * subclasses such as Button. A ViewGroup with no children is skipped.
	 */
	private void setAllTypeface(View v) {
		// iterate over all the views present in a layout
		if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setAllTypeface(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTypeface(typeFaceGeoSense);
		}

	}

	/**
	 * Holds references to a row's child views so that findViewById runs only when the row is first
	 * inflated.
	 */
	class ViewHolder {
		TextView txtName;
		TextView txtCredits;
		ImageView imgIcon;
		ImageView imgBackgroud;
		TextView txtNotificationCountPosition;
		RelativeLayout rltRoot;
	}

}
