/*
 * Shows a mixed list of locations in a RecyclerView and picks each row's layout from the item's
 * address type string. Type 0 rows are headers that show the nickname, while types 1, 2 and 3 use
 * the location row, drawn as home, office or favourite. Taps on a row or on its favourite icon are
 * passed, with that row's LocationDetailModel, to two callbacks the owner sets through the two
 * setters. The list is kept by reference, not copied.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.LocationDetailModel;

import java.util.ArrayList;

/**
 * Multiple view type adapter for Home, office, favourites, prev location
 */
public class FavAndPrevLocationsListMultiViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<LocationDetailModel> locationList;
    private Activity activity;
    private FavouriteIconClickListener favouriteIconClickListener;
    private FavouriteListItemClickListener favouriteListItemClickListener;

    /**
     * Constructor
     *
     * @param list     - list of favorite locations
     * @param activity
     */
    public FavAndPrevLocationsListMultiViewAdapter(ArrayList<LocationDetailModel> list, Activity activity) {
        locationList = list;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return locationList == null ? 0 : locationList.size();
    }

    /**
     * Define the item type. Constraint include -1 to 3
     *
     * @param position
     * @return int value
     */
    @Override
    public int getItemViewType(int position) {
        LocationDetailModel object = locationList.get(position);
        // Maps the address type string straight to a number: "0" gives 0, "1" gives 1, "2" gives
        // 2, "3" gives 3, and any other string gives -1. The type must not be null, because equals
        // is called on it.
        return object.getAddressType().equals("0") ? Integer.parseInt("0") : object.getAddressType().equals("1") ? Integer.parseInt("1") : object.getAddressType().equals("2") ? Integer.parseInt("2") : object.getAddressType().equals("3") ? Integer.parseInt("3") : -1;
    }

    /**
     * Create the view holder based on the viewtype
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        RecyclerView.ViewHolder holder = null;
        // Only type 0 gets the header layout; every other type, including -1, gets the location
        // row layout.
        switch (index) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location_header, parent, false);
                holder = new ViewHolderHeader(v1);
                break;
            default:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_location_list, parent, false);
                holder = new ViewHolderLocations(v2);
                break;
        }
        return holder;
    }

    /**
     * On bind view holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int index) {
        // Branches on the holder's own view type, which matches the holder class chosen in
        // onCreateViewHolder, so each cast holds. Type -1 rows are left as inflated, with no text
        // or listeners set.
        switch (itemViewHolder.getItemViewType()) {
            case -1:
                break;
            case 0:
                initLayoutHeader((ViewHolderHeader) itemViewHolder, index);
                break;
            default:
                initLayoutLocations((ViewHolderLocations) itemViewHolder, index);
                break;
        }
    }

    /**
     * Initiliase the layout header for the multiview
     *
     * @param viewHolderHeader
     * @param index
     */
    private void initLayoutHeader(ViewHolderHeader viewHolderHeader, int index) {
        viewHolderHeader.txtHeader.setText(locationList.get(index).getFavouriteNickname());
    }

    /**
     * Initialise the layout which inflate favourites and prev location
     *
     * @param viewHolderLocations
     * @param index
     */
    private void initLayoutLocations(final ViewHolderLocations viewHolderLocations, final int index) {
        // Nickname and address are set first. Home and office rows then overwrite the name with a
        // fixed localized label, and type 3 may overwrite it again below.
        viewHolderLocations.txtLocationName.setText(locationList.get(index).getFavouriteNickname());
        viewHolderLocations.txtAddress.setText(locationList.get(index).getFavouriteAddress());
        if (locationList.get(index).getAddressType().equals("1")) {  // Home Location
            manageItemView(viewHolderLocations, true);
            viewHolderLocations.imgHome.setImageResource(R.drawable.icon_home);
            viewHolderLocations.txtLocationName.setText(activity.getString(R.string.home));
        } else if (locationList.get(index).getAddressType().equals("2")) {  //office location
            manageItemView(viewHolderLocations, true);
            viewHolderLocations.imgHome.setImageResource(R.drawable.icon_office);
            viewHolderLocations.txtLocationName.setText(activity.getString(R.string.office));
        } else if (locationList.get(index).getAddressType().equals("3")) {    //favourite
            manageItemView(viewHolderLocations, false);
            viewHolderLocations.imgHome.setImageResource(R.drawable.icon_fav_location_filled);
            // A nickname that is null or the literal text "null", in any case, counts as missing.
            // The name then becomes the address up to its first comma, so "Station, Central" shows
            // as "Station", and an address with no comma is shown whole.
            if (locationList.get(index).getFavouriteNickname() != null && !locationList.get(index).getFavouriteNickname().equalsIgnoreCase("null")) {
                viewHolderLocations.txtLocationName.setText(locationList.get(index).getFavouriteNickname());
            } else {
                String[] arrLocation = locationList.get(index).getFavouriteAddress().split(",");
                String location = arrLocation[0];
                viewHolderLocations.txtLocationName.setText(location);
            }

        }
        // Listeners are created on every bind with the current item, so a recycled row never
        // reports the location it showed earlier.
        viewHolderLocations.imgFavourite.setOnClickListener(new FavouriteClickListner(locationList.get(index)));
        viewHolderLocations.rltLayoutMain.setOnClickListener(new FavouriteItemClickListner(locationList.get(index)));
    }

    /**
     * Show/Hide the fav image based on the type.
     *
     * @param viewHolderLocations - viewHolderLocationsObject
     * @param isHome              - true for home or office items
     */
    private void manageItemView(ViewHolderLocations viewHolderLocations, boolean isHome) {
        // Home and office rows show the fixed image and remove the favourite icon, so no favourite
        // tap can come from them; favourite rows show the tappable icon instead.
        if (isHome) {
            viewHolderLocations.imgFavourite.setVisibility(View.GONE);
            viewHolderLocations.imgHome.setVisibility(View.VISIBLE);
        } else {
            viewHolderLocations.imgFavourite.setVisibility(View.VISIBLE);
            viewHolderLocations.imgHome.setVisibility(View.GONE);
        }
    }

    /**
     * Intiliaser the fav icon click event delegate
     *
     * @param favouriteIconClickListner
     */
    public void setFavouriteIconClickListner(FavouriteIconClickListener favouriteIconClickListner) {
        this.favouriteIconClickListener = favouriteIconClickListner;
    }

    /**
     * Intialiser the favourite item click event delegate
     *
     * @param favouriteListItemClickListner
     */
    public void setFavouriteListItemClickListner(FavouriteListItemClickListener favouriteListItemClickListner) {
        this.favouriteListItemClickListener = favouriteListItemClickListner;
    }

    /**
     * Handles clicks on the favourite icon of a location.
     */
    private class FavouriteClickListner implements View.OnClickListener {
        private LocationDetailModel locationDetailModel;

        public FavouriteClickListner(LocationDetailModel object) {
            this.locationDetailModel = object;
        }

        @Override
        public void onClick(View v) {
            // The listener is used without a check, so setFavouriteIconClickListner must have been
            // called before any favourite icon is tapped.
            favouriteIconClickListener.onFavouriteIconClickListener(locationDetailModel);
        }
    }

    /**
     * Calling the click event, when any item is selected.
     */
    private class FavouriteItemClickListner implements View.OnClickListener {
        private LocationDetailModel locationDetailModel;

        public FavouriteItemClickListner(LocationDetailModel object) {
            this.locationDetailModel = object;
        }

        @Override
        public void onClick(View v) {
            // The listener is used without a check, so setFavouriteListItemClickListner must have
            // been called before any row is tapped.
            favouriteListItemClickListener.onFavouriteListItemClickListener(locationDetailModel);
        }

    }

    /**
     * View holder which hold front end info
     */
    static class ViewHolderLocations extends RecyclerView.ViewHolder {
        public ImageView imgFavourite;
        private ImageView imgFav;
        public ImageView imgHome;
        private TextView txtLocationName;
        private TextView txtAddress;
        private RelativeLayout rltLayoutMain;

        public ViewHolderLocations(View view) {
            super(view);
            imgFavourite = (ImageView) view.findViewById(R.id.img_fav);
            imgHome = (ImageView) view.findViewById(R.id.img_home);
            txtLocationName = (TextView) view.findViewById(R.id.txt_location_name);
            txtAddress = (TextView) view.findViewById(R.id.txt_address);
            rltLayoutMain = (RelativeLayout) view.findViewById(R.id.rlt_layout_root);

        }

    }

    /**
     * View holder which display the header.
     */
    static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView txtHeader;

        public ViewHolderHeader(View view) {
            super(view);
            txtHeader = (TextView) view.findViewById(R.id.txt_header);
        }
    }

    /**
     * Call back to notify the favourite item where it is selected.
     */
    public interface FavouriteListItemClickListener {
        public void onFavouriteListItemClickListener(LocationDetailModel object);
    }

    /**
     * Call back when user marking the location as favourite.
     */
    public interface FavouriteIconClickListener {
        public void onFavouriteIconClickListener(LocationDetailModel object);
    }

}
