/*
 * Declares the contract for requesting Android runtime permissions from an Activity, by permission
 * name or integer request code, one or several at a time, plus showing and closing a permission
 * dialog.
 */
package com.mitatra.permissions;

import android.app.Activity;

public interface AppPermissionsInterface {

    void showPermissionDialog(Activity context, AlertDialogProperties alertDialogProperties, String[] permissionsNed);

    boolean requestPermission(Activity context, String permisionName);

    boolean requestPermission(Activity context, int permissionRequestCode);

    boolean requestPermissionList(Activity context, String[] lstOfPermisionName, int permissionRequestCode);

    boolean requestPermissionList(Activity context, int[] lstOfRequestPermission, int permissionRequestCode);
    public void closeDialog();
}
