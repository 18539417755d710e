package com.mitatra.model;

import android.database.sqlite.SQLiteDatabase;

import com.mitatra.dao.DbHelper;
import com.mitatra.dao.TaxiJetDAO;

/**
 * One notification of the notification history. clearNotificationTable empties the local
 * notification table.
 */
public class NotificationModel implements Comparable<NotificationModel> {

    private String message;
    /**
     * Time in milliseconds.
     */
    private Long createdAt;
    /**
     * Server id of the notification, sent to delete it.
     */
    private String apnsNotificationMessageId;

    public String getMessage() {
        return message;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getApnsNotificationMessageId() {
        return apnsNotificationMessageId;
    }

    /**
     * Newest first; a notification without a time sorts last.
     */
    @Override
    public int compareTo(NotificationModel other) {
        long time = createdAt == null ? 0 : createdAt;
        long otherTime = other.createdAt == null ? 0 : other.createdAt;
        return Long.compare(otherTime, time);
    }

    /**
     * Removes every stored notification.
     */
    public static void clearNotificationTable() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            new TaxiJetDAO(db).clearNotificationTable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}
