/*
 * Shows a searchable list of cities and returns the one the user taps to a CityDialogResult. The
 * constructor keeps the caller's list as the adapter's backing list, plus a separate full copy.
 * Typing in the search box refills the backing list from that copy with the cities whose names
 * start with the typed text. A tap hands back the city at that position in the filtered list and
 * closes the dialog.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mitatra.R;
import com.mitatra.listeners.CityDialogResult;
import com.mitatra.model.CityModel;
import com.mitatra.utils.InputUtils;

import java.util.ArrayList;

public class CitySelectorDialog extends Dialog {
    private Activity activity;
    private CityDialogResult delegate;
    private EditText etSelectCity;
    private ListView lvCity;
    private ArrayAdapter<CityModel> cityAdapter;
    /**
     * This is the caller's own list object and the one the adapter shows; filtering clears and
     * refills it in place, so the caller's list changes too.
     */
    private ArrayList<CityModel> cityList;
    /**
     * Full copy made in the constructor and the source for every filter pass, so clearing cityList
     * never loses a city.
     */
    private ArrayList<CityModel> mainCityList;

    public CitySelectorDialog(Activity activity, ArrayList<CityModel> cityList, CityDialogResult delegate) {
        super(activity);
        this.activity = activity;
        this.cityList = cityList;
        this.delegate = delegate;
        mainCityList = new ArrayList<>();
        mainCityList.addAll(cityList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activity.getResources().getString(R.string.select_city));
        setContentView(R.layout.dialog_state_selector);

        initUI();
    }

    private void initUI() {
        etSelectCity = (EditText) findViewById(R.id.et_state);
        etSelectCity.setHint(activity.getResources().getString(R.string.enter_city));
        lvCity = (ListView) findViewById(R.id.lv_states);

        setListener();
        setAdapter();
    }

    private void setAdapter() {
        // ArrayAdapter shows each CityModel through its toString.
        cityAdapter = new ArrayAdapter<CityModel>(activity, android.R.layout.simple_dropdown_item_1line, cityList);
        lvCity.setAdapter(cityAdapter);
    }

    private void setListener() {
        etSelectCity.addTextChangedListener(new CityTextWatcher());
        lvCity.setOnItemClickListener(new CityListViewOnItemClickListener());

    }

    private class CityListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // cityList holds exactly what the adapter shows, so position points into the filtered
            // list.
            delegate.setState(cityList.get(position));
            InputUtils.getInstance().hideKeyboard(activity, etSelectCity);
            CitySelectorDialog.this.dismiss();
        }
    }

    private class CityTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ArrayList<CityModel> nCityModelList;

            String filterString = s.toString();
            // Empty text restores the full list.
            if (filterString == null || filterString.length() == 0) {
                nCityModelList = mainCityList;
            } else {
                nCityModelList = new ArrayList<CityModel>();
                for (CityModel cityName : mainCityList) {
                    // Case-insensitive prefix match, e.g. "ka" keeps "Kampala" and drops "Makati".
                    if (cityName.getCityName().toUpperCase().startsWith(filterString.toString().toUpperCase())) {
                        nCityModelList.add(cityName);
                    }
                }
            }
            // The list is changed in place and the adapter notified, because the adapter still
            // holds this same list object.
            cityList.clear();
            cityList.addAll(nCityModelList);
            cityAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
