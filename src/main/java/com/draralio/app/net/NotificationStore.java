/*
 * Copies a Notification's title, message and date into a new Notification row; id isn't written.
 */
package com.draralio.app.net;

import android.content.ContentValues;
import android.content.Context;

import com.draralio.app.GetterAndSetters.Notification;

import db.DbHelper;

/** Keeps received push messages for the messages screen. */
public abstract class NotificationStore {

    public static void add(Context context, Notification notification) {
        ContentValues values = new ContentValues();
        values.put("title", notification.getTitle());
        values.put("message", notification.getMessage());
        values.put("date", notification.getDate());
        // Opens a fresh DbHelper on each call; the row id or -1 that insert returns is ignored.
        new DbHelper(context).getWritableDatabase().insert("Notification", null, values);
    }
}
