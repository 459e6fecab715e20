package com.IxmeRex.sdk_android.models;

/**
 * One entry of the notification list that DatabaseHelper keeps as JSON.
 */
public class Notify {
    private final String title;
    private final String message;

    public Notify(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
