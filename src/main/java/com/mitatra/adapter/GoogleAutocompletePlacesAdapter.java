/*
 * Lists Places API autocomplete predictions in a RecyclerView. Each row shows the prediction's
 * primary text above its full text. Every row has two tap targets: the favourite icon and the row
 * itself. Each target's click listener is created during binding and carries that row's prediction
 * to one of two host callbacks, which must be registered with the setters before a row is tapped.
 * There is only one row layout and no view types.
 */
package com.mitatra.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.mitatra.R;

import java.util.ArrayList;

public class GoogleAutocompletePlacesAdapter extends RecyclerView.Adapter<GoogleAutocompletePlacesAdapter.ViewHolder> {
    /**
     * The Places API applies a style passed to getPrimaryText or getFullText to the parts of the
     * text that match the user's query. Bold therefore highlights the matches in the primary line.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * A normal-weight span leaves the matched parts of the full address looking the same as the
     * rest of the text.
     */
    private static final CharacterStyle STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
    private ArrayList<AutocompletePrediction> autocompletePredictions;
    private FavouriteClickListener favouriteClickListener;
    private ListItemClickListener listItemClickListener;

    /**
     * GoogleAutocompletePlacesAdapter() to get autocompletePredictions
     *
     * @param arrayList
     */
    public GoogleAutocompletePlacesAdapter(ArrayList<AutocompletePrediction> arrayList) {
        autocompletePredictions = arrayList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_select_location_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.txtLocationName.setText(autocompletePredictions.get(i).getPrimaryText(STYLE_BOLD));
        viewHolder.txtAddress.setText(autocompletePredictions.get(i).getFullText(STYLE_NORMAL));
        viewHolder.imgFav.setOnClickListener(new FavouriteItemClickListener(autocompletePredictions.get(i)));
        viewHolder.rltLayoutMain.setOnClickListener(new FavouriteListItemClick(autocompletePredictions.get(i)));
    }

    @Override
    public int getItemCount() {
        // Uses the list passed to the constructor directly, so it must not be null, and later
        // changes to that list show up once the adapter is notified.
        return autocompletePredictions.size();
    }

    /**
     * ViewHolder class for auto complete list layout
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtLocationName,
                txtAddress;

        ImageView imgHome,
                imgFav;

        RelativeLayout rltLayoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtLocationName = (TextView) itemView.findViewById(R.id.txt_location_name);
            this.txtAddress = (TextView) itemView.findViewById(R.id.txt_address);
            this.imgHome = (ImageView) itemView.findViewById(R.id.img_home);
            this.imgFav = (ImageView) itemView.findViewById(R.id.img_fav);
            rltLayoutMain = (RelativeLayout) itemView.findViewById(R.id.rlt_layout_root);

            // The layout is shared with the saved-location adapters. Here the home icon is always
            // hidden and the favourite icon always shown, once per holder and not again on
            // rebinding.
            imgHome.setVisibility(View.GONE);
            imgFav.setVisibility(View.VISIBLE);

        }
    }

    /**
     * FavouriteItemClickListener class
     */
    private class FavouriteItemClickListener implements View.OnClickListener {
        private AutocompletePrediction autocompletePrediction;

        public FavouriteItemClickListener(AutocompletePrediction autocompletePrediction) {
            this.autocompletePrediction = autocompletePrediction;
        }

        @Override
        public void onClick(View v) {
            // Sends the prediction captured at bind time. setFavouriteClickListener must have been
            // called before the icon is tapped.
            favouriteClickListener.onFavouriteClick(autocompletePrediction);
        }
    }

    /**
     * setFavouriteClickListener() to set on click listener
     *
     * @param favouriteClickListener
     */
    public void setFavouriteClickListener(FavouriteClickListener favouriteClickListener) {
        this.favouriteClickListener = favouriteClickListener;
    }

    /**
     * FavouriteListItemClick class
     */
    private class FavouriteListItemClick implements View.OnClickListener {
        private AutocompletePrediction autocompletePrediction;

        public FavouriteListItemClick(AutocompletePrediction autocompletePrediction) {
            this.autocompletePrediction = autocompletePrediction;
        }

        @Override
        public void onClick(View v) {
            // Row taps report through onFavouriteListItemClick with the bound prediction.
            // setListItemClickListener must have been set first.
            listItemClickListener.onFavouriteListItemClick(autocompletePrediction);
        }
    }

    /**
     * setListItemClickListener() to set on item click listener
     *
     * @param listItemClickListener
     */
    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * FavouriteClickListener interface
     */
    public interface FavouriteClickListener {
        void onFavouriteClick(AutocompletePrediction autocompletePrediction);
    }

    /**
     * ListItemClickListener interface
     */
    public interface ListItemClickListener {
        void onFavouriteListItemClick(AutocompletePrediction autocompletePrediction);
    }
}
