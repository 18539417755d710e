package com.mitatra.adapter;

import android.content.Context;

/**
 * The dialling-code spinner of the login screen; the same list as CountryCodeAdapter.
 */
public class LoginCountryCodeAdapter extends CountryCodeAdapter {

    public LoginCountryCodeAdapter(Context context, String[] countryCodes) {
        super(context, countryCodes);
    }
}
