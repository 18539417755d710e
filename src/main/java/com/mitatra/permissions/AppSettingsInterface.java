/*
 * Single-method callback contract for reacting to an app-settings click.
 */
package com.mitatra.permissions;

public interface AppSettingsInterface {
    void onClickAppSettings();
}
