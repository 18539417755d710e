/*
 * Callback contract passing an Activity, a permission array and one permission name.
 */
package com.mitatra.permissions;

import android.app.Activity;

public interface PermissionCommunicationInterface {
    void setCommunication(Activity context, String[] permissions, String permissionName);
}
