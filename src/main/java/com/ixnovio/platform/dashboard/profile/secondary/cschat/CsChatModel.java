/*
 * Holds one support chat message for the adapter and the local store. Its fields are plain and
 * stay null or false until set.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.graphics.Bitmap;

/**
 * One support chat message. msgType is true for a message from CS and false for the user's own.
 * For a picture, text holds the picture's URL and bitmap the picked picture, if any.
 */
public class CsChatModel {
    private String date;
    private String name;
    private boolean msgType;
    private String text;
    private boolean image;
    private Bitmap bitmap;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Overloads setImage: this form stores the bitmap and leaves the picture flag as it was, so
     * setImage(true) is still needed before the adapter shows the bitmap.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
