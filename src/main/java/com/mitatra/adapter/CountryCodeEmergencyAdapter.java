package com.mitatra.adapter;

import android.content.Context;

/**
 * The dialling-code spinner of the emergency and trip-contact dialogs; the same list as
 * CountryCodeAdapter.
 */
public class CountryCodeEmergencyAdapter extends CountryCodeAdapter {

    public CountryCodeEmergencyAdapter(Context context, String[] countryCodes) {
        super(context, countryCodes);
    }
}
