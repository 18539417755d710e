/*
 * Fills a list of favourite drivers, and each row shows a name, a car type, a status line coloured
 * by status, a read-only rating and a photo. Rows reuse a cached holder, and each field the bind
 * touches is set or reset every time, because a recycled row still carries the previous driver's
 * state. Fresco loads the photo from a URL built from the server base and the driver's photo path,
 * and a bundled picture is shown when there is no path.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.R;
import com.mitatra.model.FavouriteDriverModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.ImageUtils;

import java.util.ArrayList;

public class FavouriteDriverAdapter extends ArrayAdapter<FavouriteDriverModel> implements AppConstants {

    /**
     * The same list is given to ArrayAdapter and kept here. Count and rows are read from this
     * reference, so changes made to it show up on the next refresh.
     */
    private ArrayList<FavouriteDriverModel> favouriteDriverModels;
    private LayoutInflater inflater;
    private Activity mContext;
    private Typeface typefaceOpenSansRegular;

    public FavouriteDriverAdapter(Activity context, ArrayList<FavouriteDriverModel> tempList) {
        super(context, R.layout.item_fav_driver, tempList);
        mContext = context;
        favouriteDriverModels = tempList;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typefaceOpenSansRegular = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
    }

    public int getCount() {
        return favouriteDriverModels.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_fav_driver, parent, false);
            holder.txtDriverName = (TextView) convertView.findViewById(R.id.txt_driver_name);
            holder.txtDriverType = (TextView) convertView.findViewById(R.id.txt_driver_type);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            // The layout's own status colours are saved at inflation, so a later bind can restore
            // them after a status colour was applied.
            holder.defaultStatusColors = holder.txtStatus.getTextColors();
            holder.imgDriver = (SimpleDraweeView) convertView.findViewById(R.id.img_driver);
            holder.rbDriver = (RatingBar) convertView.findViewById(R.id.rb_driver);
            holder.rltDelete = (RelativeLayout) convertView.findViewById(R.id.rlt_delete);
            holder.btnDelete = (TextView) convertView.findViewById(R.id.btn_delete);
            holder.txtNoRatingAvailable = (TextView) convertView.findViewById(R.id.txt_no_rating_available);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A selected driver shows the delete panel and every other driver hides it, which also
        // clears a panel left visible by a recycled row.
        if (favouriteDriverModels.get(position).isSelected()) {
            holder.rltDelete.setVisibility(View.VISIBLE);
        } else {
            holder.rltDelete.setVisibility(View.GONE);
        }
        holder.txtDriverName.setText(favouriteDriverModels.get(position).getDriverName());
        holder.txtDriverType.setText(favouriteDriverModels.get(position).getCarType());
        holder.txtStatus.setText(favouriteDriverModels.get(position).getStatus());

        // A rating is drawn only when it is above zero; zero or less shows the no-rating text. The
        // bar is set as an indicator so the user cannot change it.
        if (favouriteDriverModels.get(position).getRating() > 0.0) {
            holder.txtNoRatingAvailable.setVisibility(View.GONE);
            holder.rbDriver.setVisibility(View.VISIBLE);
            holder.rbDriver.setRating(favouriteDriverModels.get(position).getRating());
        } else {
            holder.txtNoRatingAvailable.setVisibility(View.VISIBLE);
            holder.rbDriver.setVisibility(View.GONE);
        }
        holder.rbDriver.setIsIndicator(true);

        // Icon and colour are cleared first, so a null status or one that matches none of the four
        // strings does not keep the icon and colour of the driver this row showed before.
        holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.txtStatus.setTextColor(holder.defaultStatusColors);
        if (favouriteDriverModels != null) {
            if (favouriteDriverModels.get(position).getStatus() != null) {
                // The status is compared, ignoring case, with the four localized status strings. A
                // status that matches none of them shows no icon and the layout's default colour.
                if (favouriteDriverModels.get(position).getStatus().equalsIgnoreCase(mContext.getString(R.string.busy))) {
                    holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_busy, 0, 0, 0);
                    holder.txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_busy));
                } else if (favouriteDriverModels.get(position).getStatus().equalsIgnoreCase(mContext.getString(R.string.available))) {
                    holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_available, 0, 0, 0);
                    holder.txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_available));
                } else if (favouriteDriverModels.get(position).getStatus().equalsIgnoreCase(mContext.getString(R.string.offline))) {
                    holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_offline, 0, 0, 0);
                    holder.txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_offline));
                } else if (favouriteDriverModels.get(position).getStatus().equalsIgnoreCase(mContext.getString(R.string.faraway))) {
                    holder.txtStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_far_away, 0, 0, 0);
                    holder.txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_far_away));
                }
            }
        }
        // A null or empty photo path shows the bundled driver picture, which also replaces any
        // photo left from a recycled row.
        if (!TextUtils.isEmpty(favouriteDriverModels.get(position).getPhotoUrl())) {
            loadDriverImage(favouriteDriverModels.get(position).getPhotoUrl(), holder.imgDriver);
        } else {
            holder.imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
        }
        return convertView;
    }

    private void loadDriverImage(String photoUrl, SimpleDraweeView imgDriver) {
        // Server base, project name and photo path are joined with nothing added between them, so
        // any separator must already be part of one of them. Fresco's placeholder is set before
        // the URI so it shows while the image loads.
        String imageName = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + "" + photoUrl;
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageUtils.setPlaceHolderFresco(imgDriver);
            imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(imageName));
        }
    }

    /**
     * Holds the row's looked-up views plus the saved default status colours, and is kept as the
     * row's tag.
     */
    private class ViewHolder {
        TextView txtDriverName;
        TextView txtDriverType;
        TextView txtStatus;
        SimpleDraweeView imgDriver;
        RatingBar rbDriver;
        RelativeLayout rltDelete;
        TextView btnDelete;
        TextView txtNoRatingAvailable;
        ColorStateList defaultStatusColors;
    }
}
