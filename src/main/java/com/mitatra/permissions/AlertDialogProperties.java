package com.mitatra.permissions;

/**
 * Title and message of the dialog AppPermissionsInterface.showPermissionDialog shows before asking
 * for permissions.
 */
public class AlertDialogProperties {

    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
