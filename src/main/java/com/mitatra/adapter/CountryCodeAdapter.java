package com.mitatra.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner of dialling codes such as "+255". The selected item is the code itself, which the
 * callers read with getSelectedItem().toString().
 */
public class CountryCodeAdapter extends ArrayAdapter<String> {

    public CountryCodeAdapter(Context context, String[] countryCodes) {
        super(context, android.R.layout.simple_spinner_item, countryCodes);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
