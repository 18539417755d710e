/*
 * Lays out location sections in a RecyclerView, where each row holds a label and its own vertical
 * RecyclerView of items. Binding a section builds a fresh item adapter over that section's items
 * and passes both click listeners to it, so item clicks reach the same callbacks whichever section
 * they belong to.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.listeners.FavouriteIconOnClick;
import com.mitatra.listeners.FavouriteListOnClick;
import com.mitatra.model.FavouriteAndPrevLocationSectionModel;

import java.util.ArrayList;

public class FavAndPrevLocationSectionRecyclerViewAdapter extends RecyclerView.Adapter<FavAndPrevLocationSectionRecyclerViewAdapter.SectionViewHolder> {
    private Activity activity;
    private ArrayList<FavouriteAndPrevLocationSectionModel> sectionModelArrayList;
    private FavouriteListOnClick favouriteListOnClick;
    private FavouriteIconOnClick favouriteIconOnClick;

    public FavAndPrevLocationSectionRecyclerViewAdapter(Activity activity, ArrayList<FavouriteAndPrevLocationSectionModel> sectionModelArrayList, FavouriteListOnClick favouriteListOnClick, FavouriteIconOnClick favouriteIconOnClick) {
        this.activity = activity;
        this.favouriteListOnClick = favouriteListOnClick;
        this.sectionModelArrayList = sectionModelArrayList;
        this.favouriteIconOnClick = favouriteIconOnClick;
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fav_and_prev_location_section_custom_row_layout, viewGroup, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder sectionViewHolder, int i) {
        FavouriteAndPrevLocationSectionModel section = sectionModelArrayList.get(i);
        sectionViewHolder.sectionLabel.setText(section.getSectionLabel());
        // The first section's label is hidden, so the top group appears with no heading; from
        // position 1 onward the label is shown.
        sectionViewHolder.sectionLabel.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
        sectionViewHolder.itemRecyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so the inner list does not scroll on its own and moves
        // with the outer list. A new layout manager and adapter are made on every bind, replacing
        // whatever a recycled row held before.
        sectionViewHolder.itemRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        sectionViewHolder.itemRecyclerView.setLayoutManager(layoutManager);
        ItemFavAndPrevLocationRecyclerViewAdapter itemRecyclerViewAdapter = new ItemFavAndPrevLocationRecyclerViewAdapter(activity, section.getItemArrayList(), favouriteListOnClick, favouriteIconOnClick);
        sectionViewHolder.itemRecyclerView.setAdapter(itemRecyclerViewAdapter);
    }

    @Override
    public int getItemCount() {
        return sectionModelArrayList.size();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionLabel;
        private RecyclerView itemRecyclerView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionLabel = (TextView) itemView.findViewById(R.id.txt_location_label);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_locations);
        }
    }

    /**
     * Only swaps the list reference; nothing is redrawn until the caller notifies the adapter of
     * the change.
     */
    public void setHomeOfficeLocationModel(ArrayList<FavouriteAndPrevLocationSectionModel> sectionList) {
        sectionModelArrayList = sectionList;
    }
}
