/*
 * Shows saved locations in a RecyclerView as a mix of header rows and swipe-to-delete location
 * rows. getItemViewType turns each model's address type string into a view type.
 * onCreateViewHolder inflates the header layout for type 0 and the location layout for every other
 * type. onBindViewHolder fills the row and registers its SwipeLayout with one ViewBinderHelper
 * shared by the whole adapter, keyed by the location id. Taps go out through two listener
 * interfaces, which the host must register with the setters before rows can be tapped.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.LocationDetailModel;
import com.mitatra.swipeLayout.SwipeLayout;
import com.mitatra.swipeLayout.ViewBinderHelper;

import java.util.ArrayList;

public class FavouriteLocationsListMultiViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One helper per adapter, so every location row bound by this adapter is tracked in the same
     * place by its favourite location id.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private ArrayList<LocationDetailModel> locationList;
    private Activity context;
    private FavouriteListOnClickListener favouriteListOnClick;
    private FavouriteDeleteOnClickListener deleteOnClick;

    /**
     * FavouriteLocationsListMultiViewAdapter
     *
     * @param arrayList
     * @param context
     */
    public FavouriteLocationsListMultiViewAdapter(ArrayList<LocationDetailModel> arrayList, Activity context) {
        this.locationList = arrayList;
        this.context = context;
    }

    /**
     * getItemCount(Size of the list)
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the methods below that call locationList.get without
        // a null check are never reached for it.
        return locationList == null ? 0 : locationList.size();
    }

    /**
     * getItemViewType (View type of Adapter)
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Address type "0" marks a header row, and "1", "2" and "3" are home, office and other
        // favourites. Any other string gives -1.
        LocationDetailModel item = locationList.get(position);
        if (item.getAddressType().equals("0")) {
            return Integer.parseInt("0");

        } else if (item.getAddressType().equals("1")) {
            return Integer.parseInt("1");

        } else if (item.getAddressType().equals("2")) {
            return Integer.parseInt("2");

        } else if (item.getAddressType().equals("3")) {
            return Integer.parseInt("3");
        }
        return -1;
    }

    /**
     * OnCreateViewHolder(Set Xml for View Type)
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Everything except type 0 uses the swipeable location layout, including -1. A -1 row is
        // inflated but left unbound in onBindViewHolder, so it shows whatever the layout or a
        // recycled view already holds.
        if (viewType != Integer.parseInt("0")) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_fav_location_list, parent, false);
            // Sets the open-only-one flag on the shared helper. The call repeats for each location
            // holder created, with the same value every time.
            binderHelper.setOpenOnlyOne(true);
            holder = new ViewHolderLocations(view);

        } else {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_location_header, parent, false);
            holder = new ViewHolderHeader(view);
        }

        return holder;
    }

    /**
     * onBindViewHolder()
     *
     * @param holder
     * @param listPosition
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {

        // Switches on the holder's view type rather than re-reading the model, so each cast below
        // matches the holder class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case -1:
                break;

            case 0:
                initLayoutHeader((ViewHolderHeader) holder, listPosition);
                break;
            default:
                initLayoutLocations((ViewHolderLocations) holder, listPosition);
                break;
        }
    }

    /**
     * View for headers
     *
     * @param holder
     * @param listPosition
     */
    private void initLayoutHeader(ViewHolderHeader holder, int listPosition) {
        // Header rows reuse the nickname field as their title text.
        holder.txtHeader.setText(locationList.get(listPosition).getFavouriteNickname());
    }

    /**
     * initLayoutLocations(View for Locations)
     *
     * @param holder
     * @param listPosition
     */
    private void initLayoutLocations(ViewHolderLocations holder, int listPosition) {

        holder.txtLocationName.setText(locationList.get(listPosition)
                .getFavouriteNickname());
        holder.txtAddress.setText(locationList.get(listPosition)
                .getFavouriteAddress());
        holder.txtAddress.setText(locationList.get(listPosition)
                .getFavouriteAddress());

        // Home and office rows replace the nickname set above with a fixed localized label and
        // their own icon. Type 3 picks its label below. Any other type keeps the nickname and the
        // icon already on the view.
        if (locationList.get(listPosition).getAddressType()
                .equals("1")) {
            holder.imgHome.setImageResource(R.drawable.icon_home);
            holder.txtLocationName.setText(context.getString(R.string.home));

        } else if (locationList.get(listPosition).getAddressType()
                .equals("2")) {
            holder.imgHome.setImageResource(R.drawable.icon_office);

            holder.txtLocationName.setText(context.getString(R.string.office));

        } else if (locationList.get(listPosition)
                .getAddressType().equals("3")) {
            holder.imgHome.setImageResource(R.drawable.icon_fav_location_filled);

            // A nickname that is null, or the literal text "null" in any letter case, falls back
            // to the first comma-separated part of the address. For example, "A, B, C" gives "A",
            // and an address with no comma is used whole.
            if (locationList.get(listPosition)
                    .getFavouriteNickname() == null || locationList.get(listPosition)
                    .getFavouriteNickname().equalsIgnoreCase("null")) {
                String[] stringArray = locationList.get(listPosition)
                        .getFavouriteAddress().split(",");
                String location = stringArray[0];
                holder.txtLocationName.setText(location);

            } else {
                holder.txtLocationName.setText(locationList.get(listPosition)
                        .getFavouriteNickname());
            }

        }

        // The delete listener keeps the position and model from bind time. They stay the same
        // until the row is bound again, so the host must have set deleteOnClick before a tap
        // reaches it.
        holder.ibtnDelete.setOnClickListener(new FavouriteDeleteClickListener(listPosition, locationList.get(listPosition)));
        holder.rltLayoutMain.setOnClickListener(new FavouriteListClickListner(locationList.get(listPosition)));

        // The swipe state is keyed by the favourite location id, so a recycled view picks up the
        // open or closed state of the item now bound to it rather than the item it last showed.
        if (locationList != null && listPosition >= 0 && listPosition < locationList.size()) {
            String data = locationList.get(listPosition).getFavouriteLocationsId();
            binderHelper.bind(holder.swipeLayout, data);
            // TextUtils.isEmpty is true for null and "". Rows without an id are locked against
            // swiping, so they cannot be deleted from the list.
            if (TextUtils.isEmpty(locationList.get(listPosition).getFavouriteLocationsId())) {
                binderHelper.lockSwipe(locationList.get(listPosition).getFavouriteLocationsId());
            }
        }
    }

    /**
     * setFavouriteListOnClickListener(On Click of Location List)
     *
     * @param favouriteListOnClickListener
     */
    public void setFavouriteListOnClickListener(FavouriteListOnClickListener favouriteListOnClickListener) {
        this.favouriteListOnClick = favouriteListOnClickListener;
    }

    /**
     * setFavouriteDeleteOnClickListener(On Click of Location List for delete)
     *
     * @param favouriteDeleteOnClickListener
     */
    public void setFavouriteDeleteOnClickListener(FavouriteDeleteOnClickListener favouriteDeleteOnClickListener) {
        this.deleteOnClick = favouriteDeleteOnClickListener;
    }

    public interface FavouriteListOnClickListener {
        void onFavouriteListOnClickListener(LocationDetailModel locationDetailModel);
    }

    public interface FavouriteDeleteOnClickListener {
        void onFavouriteDeleteOnClickListener(int position, LocationDetailModel locationDetailModel);
    }

    /**
     * Holds the views of the swipeable location row. The delete button sits inside the swipe
     * layout, and rltLayoutMain takes the row tap.
     */
    static class ViewHolderLocations extends RecyclerView.ViewHolder {
        public ImageView imgFavourite, imgHome,
                imgFav;

        private TextView txtLocationName,
                txtAddress;

        private RelativeLayout rltLayoutMain;

        private SwipeLayout swipeLayout;
        private ImageButton ibtnDelete;

        public ViewHolderLocations(View itemLayoutView) {
            super(itemLayoutView);

            imgFavourite = (ImageView) itemLayoutView
                    .findViewById(R.id.img_fav);
            imgHome = (ImageView) itemLayoutView.findViewById(R.id.img_home);

            txtLocationName = (TextView) itemLayoutView
                    .findViewById(R.id.txt_location_name);
            txtAddress = (TextView) itemLayoutView
                    .findViewById(R.id.txt_address);

            rltLayoutMain = (RelativeLayout) itemLayoutView
                    .findViewById(R.id.rlt_layout_root);
            swipeLayout = (SwipeLayout) itemLayoutView.findViewById(R.id.swipe_layout);
            ibtnDelete = (ImageButton) itemLayoutView.findViewById(R.id.ibtn_delete);
        }
    }

    static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView txtHeader;

        public ViewHolderHeader(View itemLayoutView) {
            super(itemLayoutView);

            txtHeader = itemLayoutView.findViewById(R.id.txt_header);
        }
    }

    /**
     * FavouriteListClickListner class
     */
    private class FavouriteListClickListner implements View.OnClickListener {
        private LocationDetailModel locationDetailModel;

        public FavouriteListClickListner(LocationDetailModel locationDetailModel) {
            this.locationDetailModel = locationDetailModel;
        }

        @Override
        public void onClick(View v) {
            // Passes the model captured at bind time; favouriteListOnClick must be set beforehand.
            favouriteListOnClick.onFavouriteListOnClickListener(locationDetailModel);
        }
    }

    /**
     * FavouriteDeleteClickListener class
     */
    private class FavouriteDeleteClickListener implements View.OnClickListener {
        private LocationDetailModel locationDetailModel;
        private int position;

        public FavouriteDeleteClickListener(int position, LocationDetailModel locationDetailModel) {
            this.locationDetailModel = locationDetailModel;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            deleteOnClick.onFavouriteDeleteOnClickListener(position, locationDetailModel);
        }
    }
}
