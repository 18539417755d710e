/*
 * Lists favourite and previously used locations in a RecyclerView for picking a place. Every row
 * uses the select-location layout. onBindViewHolder sets the name, address, icons and divider
 * according to the model's address type, then hides the divider on the last row. Both click
 * callbacks are supplied through the constructor, and each tap looks up the model by position at
 * the moment of the tap.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.listeners.FavouriteIconOnClick;
import com.mitatra.listeners.FavouriteListOnClick;
import com.mitatra.model.LocationDetailModel;

import java.util.ArrayList;

public class ItemFavAndPrevLocationRecyclerViewAdapter extends RecyclerView.Adapter<ItemFavAndPrevLocationRecyclerViewAdapter.ItemViewHolder> {
    private Context context;
    private ArrayList<LocationDetailModel> arrayList;
    private FavouriteListOnClick favouriteListOnClick;
    private FavouriteIconOnClick favouriteIconOnClick;

    /**
     * ItemFavAndPrevLocationRecyclerViewAdapter
     *
     * @param context
     * @param arrayList
     * @param favouriteListOnClick
     * @param favouriteIconOnClick
     */
    public ItemFavAndPrevLocationRecyclerViewAdapter(Context context,
                                                     ArrayList<LocationDetailModel> arrayList,
                                                     FavouriteListOnClick favouriteListOnClick,
                                                     FavouriteIconOnClick favouriteIconOnClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.favouriteListOnClick = favouriteListOnClick;
        this.favouriteIconOnClick = favouriteIconOnClick;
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

        public ItemViewHolder(View view) {
            super(view);

            txtLocationName = view.findViewById(R.id.txt_location_name);
            txtAddress = view.findViewById(R.id.txt_address);
            imgFav = view.findViewById(R.id.img_fav);
            imgHome = view.findViewById(R.id.img_home);
            viewBelowItem = view.findViewById(R.id.view_below_item);
            rltLayoutMain = view.findViewById(R.id.rlt_layout_root);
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
                inflate(R.layout.item_select_location_list, viewGroup, false);
        return new ItemFavAndPrevLocationRecyclerViewAdapter.ItemViewHolder(view);
    }

    /**
     * onBindViewHolder
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Nickname and address are set as defaults first. Home and office rows then overwrite the
        // name with a fixed label.
        holder.txtLocationName.setText(arrayList.get(position).getFavouriteNickname());
        holder.txtAddress.setText(arrayList.get(position).getFavouriteAddress());

        // Type "1" shows the home icon with a divider, "2" the office icon without one, and "3"
        // the favourite icon with the nickname. Other types change neither icons nor divider, so
        // they keep the state the recycled view last had.
        if (arrayList.get(position).getAddressType().equals("1")) {
            manageItemView(holder, true);
            holder.viewBelowItem.setVisibility(View.VISIBLE);
            holder.imgHome.setImageResource(R.drawable.icon_home);
            holder.txtLocationName.setText(context.getString(R.string.home));
        } else if (arrayList.get(position).getAddressType().equals("2")) {
            manageItemView(holder, true);
            holder.viewBelowItem.setVisibility(View.GONE);
            holder.imgHome.setImageResource(R.drawable.icon_office);

            holder.txtLocationName.setText(context.getString(R.string.office));
        } else if (arrayList.get(position).getAddressType().equals("3")) {
            manageItemView(holder, false);
            holder.viewBelowItem.setVisibility(View.VISIBLE);
            holder.imgHome.setImageResource(R.drawable.icon_fav_location_filled);

            holder.txtLocationName.setText(arrayList.get(position).getFavouriteNickname());
        }

        holder.rltLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads arrayList.get(position) when the row is tapped, not when it is bound, so
                // the tap reports whatever item is at that index at tap time.
                favouriteListOnClick.onFavouriteListItemClickListner(arrayList.get(position));
            }
        });

        holder.imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favouriteIconOnClick.onFavouriteIconClickListner(arrayList.get(position));
            }
        });


        // Runs after the type branches so that it always wins. With three items, position 2 gives
        // 2 + 1 == 3 and the last row's divider is hidden.
        if ((position + 1) == getItemCount())
            holder.viewBelowItem.setVisibility(View.GONE);
    }

    /**
     * manageItemView
     *
     * @param holder
     */
    private void manageItemView(ItemViewHolder holder, boolean isHomeOffice) {
        // true shows only the home/office icon and false shows only the favourite icon, so the two
        // images are never visible together.
        if (isHomeOffice) {
            holder.imgFav.setVisibility(View.GONE);
            holder.imgHome.setVisibility(View.VISIBLE);
        } else {
            holder.imgFav.setVisibility(View.VISIBLE);
            holder.imgHome.setVisibility(View.GONE);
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
