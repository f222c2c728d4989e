/*
 * Keeps support chat messages in a SQLite table keyed by user and message id. save writes one row
 * and replaces any row with the same pair. getValues reads a page back as CsChatModel objects in a
 * TreeMap sorted by id, so older pages can be fetched backwards from the lowest id already shown.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.TreeMap;

/**
 * Local store of one user's support chat messages, keyed by the server's message id.
 */
public class CSChatDBStorage extends SQLiteOpenHelper {
    private static final String TABLE = "cs_chat";
    private final String userId;

    public CSChatDBStorage(Context context, String userId) {
        super(context, "cs_chat.db", null, 1);
        // String.valueOf turns a null id into the text "null", so the NOT NULL uid column still
        // gets a value.
        this.userId = String.valueOf(userId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (uid, id) key lets different users share message ids and lets save replace by id
        // within one user.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT NOT NULL, id INTEGER NOT NULL, is_image INTEGER,"
                + " image TEXT, text TEXT, msg_type INTEGER, date TEXT, PRIMARY KEY (uid, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the message, or replaces the one stored under the same id.
     */
    public void save(int id, boolean isImage, String image, String text, boolean msgType, String date) {
        ContentValues values = new ContentValues();
        values.put("uid", userId);
        values.put("id", id);
        // Booleans are stored as 1 or 0 and are read back as true only for 1.
        values.put("is_image", isImage ? 1 : 0);
        values.put("image", image);
        values.put("text", text);
        values.put("msg_type", msgType ? 1 : 0);
        values.put("date", date);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The newest limit messages whose id is below beforeId, or the newest limit messages when
     * beforeId is -1; empty when there are none.
     */
    public TreeMap<Integer, CsChatModel> getValues(int beforeId, int limit) {
        TreeMap<Integer, CsChatModel> models = new TreeMap<Integer, CsChatModel>();
        String selection = beforeId == -1 ? "uid = ?" : "uid = ? AND id < ?";
        String[] args = beforeId == -1 ? new String[] {userId} : new String[] {userId, String.valueOf(beforeId)};
        // Sorting newest first under LIMIT picks the page, and the TreeMap then orders it
        // ascending. With ids 1 to 10, beforeId 8 and limit 3, it reads 7, 6, 5 and returns 5, 6,
        // 7; beforeId -1 returns 8, 9, 10.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id DESC",
                String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                boolean isImage = cursor.getInt(cursor.getColumnIndexOrThrow("is_image")) == 1;
                boolean msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")) == 1;
                CsChatModel model = new CsChatModel();
                model.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                model.setImage(isImage);
                model.setMsgType(msgType);
                // The sender name is not stored; it is derived from msg_type.
                model.setName(msgType ? "CS" : "You");
                // For pictures the text field carries the image column, which is where CsChatModel
                // expects the picture's URL.
                model.setText(cursor.getString(cursor.getColumnIndexOrThrow(isImage ? "image" : "text")));
                models.put(cursor.getInt(cursor.getColumnIndexOrThrow("id")), model);
            }
        } finally {
            // Closed in finally so a failing column lookup does not leave the cursor open.
            cursor.close();
        }
        return models;
    }
}
