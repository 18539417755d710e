/*
 * Lists a user's favourite locations in a RecyclerView as swipeable rows with a delete button.
 * onBindViewHolder sets the address, label and icon according to the address type and manages the
 * divider. It then binds each row's SwipeLayout to one ViewBinderHelper, keyed by the favourite
 * location id. Row taps and delete taps go to the callbacks passed to the constructor; each
 * callback looks up the model by position when the tap happens.
 */
package com.mitatra.adapter;

import android.content.Context;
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
import com.mitatra.listeners.FavouriteDeleteOnClick;
import com.mitatra.listeners.FavouriteListOnClick;
import com.mitatra.model.LocationDetailModel;
import com.mitatra.swipeLayout.SwipeLayout;
import com.mitatra.swipeLayout.ViewBinderHelper;

import java.util.ArrayList;

public class ItemFavouriteLocationRecyclerViewAdapter extends RecyclerView.Adapter<ItemFavouriteLocationRecyclerViewAdapter.ItemViewHolder> {
    /**
     * Shared by all rows, so the swipe state follows the location id rather than the recycled
     * view.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private Context context;
    private ArrayList<LocationDetailModel> arrayList;
    private FavouriteListOnClick favouriteListOnClick;
    private FavouriteDeleteOnClick deleteOnClick;

    /**
     * ItemFavouriteLocationRecyclerViewAdapter
     *
     * @param context
     * @param arrayList
     * @param favouriteListOnClick
     */
    public ItemFavouriteLocationRecyclerViewAdapter(Context context,
                                                    ArrayList<LocationDetailModel> arrayList,
                                                    FavouriteListOnClick favouriteListOnClick,
                                                    FavouriteDeleteOnClick deleteOnClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.favouriteListOnClick = favouriteListOnClick;
        this.deleteOnClick = deleteOnClick;
    }

    /**
     * ItemViewHolder holder class for recycler view
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView txtLocationName;
        private TextView txtAddress;
        private ImageView imgFav;
        private ImageView imgHome;
        private View viewBelowItem;
        private RelativeLayout rltLayoutMain;
        private SwipeLayout swipeLayout;
        private ImageButton ibtnDelete;

        public ItemViewHolder(View view) {
            super(view);

            txtLocationName = view.findViewById(R.id.txt_location_name);
            txtAddress = view.findViewById(R.id.txt_address);
            imgFav = view.findViewById(R.id.img_fav);
            imgHome = view.findViewById(R.id.img_home);
            viewBelowItem = view.findViewById(R.id.view_below_item);
            rltLayoutMain = view.findViewById(R.id.rlt_layout_root);
            swipeLayout = view.findViewById(R.id.swipe_layout);
            ibtnDelete = view.findViewById(R.id.ibtn_delete);
        }

    }

    /**
     * onCreateViewHolder
     *
     * @param viewGroup
     * @param viewType
     * @return
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_fav_location_list, viewGroup, false);
        // Sets the helper's open-only-one flag every time a holder is created; the value is the
        // same each time.
        binderHelper.setOpenOnlyOne(true);
        return new ItemFavouriteLocationRecyclerViewAdapter.ItemViewHolder(view);
    }

    /**
     * onBindViewHolder
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.txtAddress.setText(arrayList.get(position).getFavouriteAddress());
        // Resets the divider on every bind, because the office branch and the last-row check below
        // hide it on recycled views.
        holder.viewBelowItem.setVisibility(View.VISIBLE);

        // Labels here are fixed English strings. Types other than "1" to "3" keep whatever name
        // and icon the recycled view last had, since the name is not set before this branch.
        if (arrayList.get(position).getAddressType().equals("1")) {
            holder.imgHome.setImageResource(R.drawable.icon_home);
            holder.txtLocationName.setText("Home");
        } else if (arrayList.get(position).getAddressType().equals("2")) {
            holder.viewBelowItem.setVisibility(View.GONE);
            holder.imgHome.setImageResource(R.drawable.icon_office);
            holder.txtLocationName.setText("Office");
        } else if (arrayList.get(position).getAddressType().equals("3")) {
            holder.imgHome.setImageResource(R.drawable.icon_fav_location_filled);
            holder.txtLocationName.setText(arrayList.get(position).getFavouriteNickname());
        }

        holder.rltLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favouriteListOnClick.onFavouriteListItemClickListner(arrayList.get(position));
            }
        });

        holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bind-time position with the model found at that index when tapped.
                // The two can drift apart if the list changes without the rows being bound again.
                deleteOnClick.onFavouriteDeleteClickListner(position, arrayList.get(position));
            }
        });

        // Only the last row loses its divider. For example, with five items, position 4 gives 4 +
        // 1 == 5.
        if ((position + 1) == getItemCount())
            holder.viewBelowItem.setVisibility(View.GONE);

        if (arrayList != null && position >= 0 && position < arrayList.size()) {
            String data = arrayList.get(position).getFavouriteLocationsId();
            binderHelper.bind(holder.swipeLayout, data);
            // TextUtils.isEmpty covers both null and "". Rows without an id are locked against
            // swiping, so their delete button stays hidden.
            if (TextUtils.isEmpty(arrayList.get(position).getFavouriteLocationsId()))
                binderHelper.lockSwipe(arrayList.get(position).getFavouriteLocationsId());
        }

    }

    /**
     * getItemCount
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }


}
