/*
 * Holds a badge count, a list of notifications and a total page count.
 */
package com.mitatra.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationHistoryModel {

    private int badgeCount;
    /**
     * Gson reads and writes this list under the JSON key notificationMap, so the name
     * notificationList never appears in the JSON.
     */
    @SerializedName("notificationMap")
    private List<NotificationModel> notificationList;
    private int totalPages;


    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public List<NotificationModel> getNotificationList() {
        return notificationList;
    }

    /**
     * Named after the JSON key rather than the field, so this setter and getNotificationList work
     * on the same list under different names.
     */
    public void setNotificationMap(List<NotificationModel> notificationMap) {
        this.notificationList = notificationMap;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
