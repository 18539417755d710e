/*
 * Shows selectable languages, each with a name and a flag image, and puts a check mark on the row
 * whose position equals selectedIndex. The selection starts at the saved position passed in. A
 * caller moves it with setSelectedIndex and must then call notifyDataSetChanged, because the
 * adapter does not refresh itself.
 */
package com.mitatra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.LanguageSelectedModel;

import java.util.List;

public class LanguageSelectionAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row bound
     * last.
     */
    public LanguageViewHolder holder = null;
    public int selectedIndex;
    private Activity activity;
    private LayoutInflater mLayoutInflater;
    private List<LanguageSelectedModel> languageSelectedModels;

    public LanguageSelectionAdapter(Activity activity, List<LanguageSelectedModel> countrySelectedModelList, int savedPosition) {
        this.activity = activity;
        mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.languageSelectedModels = countrySelectedModelList;

        // A saved position outside 0 to count-1, such as -1, leaves every row unchecked.
        selectedIndex = savedPosition;


    }

    @Override
    public int getCount() {
        return languageSelectedModels.size();
    }

    @Override
    public Object getItem(int position) {
        return languageSelectedModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            holder = new LanguageViewHolder();
            // Passing the parent with attachToRoot false applies the row's layout params without
            // adding the row to the list.
            convertView = mLayoutInflater.inflate(R.layout.item_select_language, viewGroup, false);
            holder.txtLanguageName = (TextView) convertView.findViewById(R.id.txt_language_name);
            holder.imgFlag = (ImageView) convertView.findViewById(R.id.img_country_flag);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.img_check);
            holder.rltLanguageView = (RelativeLayout) convertView.findViewById(R.id.rlt_language_view);
            convertView.setTag(holder);
        } else {

            holder = (LanguageViewHolder) convertView.getTag();
        }

        LanguageSelectedModel languageSelectedModel = languageSelectedModels.get(position);
        // A null entry leaves the name and flag of whatever item the recycled row showed before.
        if (languageSelectedModel != null) {
            holder.txtLanguageName.setText(languageSelectedModel.getLanguageName());
            holder.imgFlag.setImageResource(languageSelectedModel.getLanguageFlag());
        }
        // Both branches set visibility so a recycled row never keeps an earlier check mark.
        if (position == selectedIndex) {
            holder.imgChecked.setVisibility(View.VISIBLE);

        } else {
            holder.imgChecked.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Only records the index; the check mark moves after the caller calls notifyDataSetChanged.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public class LanguageViewHolder {
        TextView txtLanguageName;
        ImageView imgFlag, imgChecked;
        RelativeLayout rltLanguageView;
    }

}
