/*
 * Callback through which a city picker hands the chosen CityModel back.
 */
package com.mitatra.listeners;

import com.mitatra.model.CityModel;

public interface CityDialogResult {
    public void setState(CityModel cityModel);
}
