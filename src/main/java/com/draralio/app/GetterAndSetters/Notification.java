/*
 * Plain holder for one stored push message. The three-argument constructor sets title, message and
 * date, while id keeps its default 0 until setId is called. NotificationStore reads only the three
 * text fields, so id never reaches the insert.
 */
package com.draralio.app.GetterAndSetters;

/** A received push message, as stored in the Notification table. */
public class Notification {
    private int id;
    private String title;
    private String message;
    private String date;

    public Notification() {
    }

    public Notification(String title, String message, String date) {
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
