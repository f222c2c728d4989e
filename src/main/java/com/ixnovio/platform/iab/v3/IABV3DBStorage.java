/*
 * Keeps the order ids in the "orders" table of iabv3.db: save adds an id with its type, remove
 * deletes it by id, and getValues returns every id still stored. Because the value column is
 * UNIQUE and inserts use CONFLICT_IGNORE, saving an id already stored keeps the first row and its
 * type.
 */
package com.ixnovio.platform.iab.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the order ids whose delete on the server failed, kept once each to be sent again
 * until a delete goes through.
 */
public class IABV3DBStorage extends SQLiteOpenHelper {
  private static final String TABLE = "orders";

  public IABV3DBStorage(Context context) {
    super(context, "iabv3.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE + " (type INTEGER, value TEXT UNIQUE)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public void save(int type, String value) {
    ContentValues values = new ContentValues();
    values.put("type", type);
    values.put("value", value);
    getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
  }

  public void remove(String value) {
    getWritableDatabase().delete(TABLE, "value=?", new String[]{value});
  }

  public List<String> getValues() {
    List<String> list = new ArrayList<String>();
    // There is no ORDER BY, so the ids come back in whatever order SQLite returns them.
    Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, null, null, null, null, null);
    while (cursor.moveToNext()) {
      // Only the value column is read; type is stored but never returned.
      list.add(cursor.getString(0));
    }
    cursor.close();
    return list;
  }
}
