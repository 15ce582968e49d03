package com.zenvira.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the event table and returns rows as ContentValues keyed by column name.
 */
public final class EventTable {
   private static EventTable instance;
   private DatabaseHelper helper;
   
   private EventTable(DatabaseHelper helper) {
      this.helper = helper;
   }

   /**
    * Reads every event column, so the cursor must come from a query with a null projection (all
    * columns).
    */
   private static ContentValues fromCursor(Cursor cursor) {
      ContentValues values = new ContentValues();
      values.put("id", cursor.getInt(cursor.getColumnIndex("id")));
      values.put("policy_id", cursor.getInt(cursor.getColumnIndex("policy_id")));
      values.put("policy_type", cursor.getInt(cursor.getColumnIndex("policy_type")));
      values.put("policy_item_id", cursor.getInt(cursor.getColumnIndex("policy_item_id")));
      values.put("event_time", cursor.getLong(cursor.getColumnIndex("event_time")));
      values.put("camera_effect", cursor.getInt(cursor.getColumnIndex("camera_effect")));
      values.put("store_path", cursor.getString(cursor.getColumnIndex("store_path")));
      values.put("event_info", cursor.getString(cursor.getColumnIndex("event_info")));
      values.put("event_info_name", cursor.getString(cursor.getColumnIndex("event_info_name")));
      values.put("is_upload", cursor.getInt(cursor.getColumnIndex("is_upload")));
      values.put("condition_type", cursor.getInt(cursor.getColumnIndex("condition_type")));
      values.put("action_type", cursor.getInt(cursor.getColumnIndex("action_type")));
      return values;
   }

   public static EventTable getInstance(DatabaseHelper helper) {
      if(instance == null) {
         instance = new EventTable(helper);
      }

      return instance;
   }
   
   public final long insert(ContentValues values) {
      SQLiteDatabase database = this.helper.getDatabase();
      // Returns the new row id, or -1 when the insert fails.
      return database.insert("event", null, values);
   }
   
   // Returns the last matching row.
   public final ContentValues getLastByPolicyType(int policyType) {
      ContentValues values = null;
      SQLiteDatabase database = this.helper.getDatabase();
      String[] whereArgs = new String[]{String.valueOf(policyType)};
      Cursor cursor = database.query("event", null, "policy_type=?", whereArgs, null, null, null, null);
      if(cursor != null) {
         // Scans every match and keeps the last one. With no ORDER BY, "last" means SQLite's scan
         // order, and the cost grows with the number of matches.
         while(cursor.moveToNext()) {
            values = fromCursor(cursor);
         }

         cursor.close();
      }

      return values;
   }
   
   /**
    * id must not be null, because id.toString() throws before any query runs. Returns null when no
    * row has that id.
    */
   public final ContentValues getById(Integer id) {
      SQLiteDatabase database = this.helper.getDatabase();
      String[] whereArgs = new String[]{id.toString()};
      Cursor cursor = database.query("event", null, "id=?", whereArgs, null, null, null, null);
      ContentValues values = null;
      if(cursor != null) {
         if(cursor.moveToNext()) {
            values = fromCursor(cursor);
         }
         cursor.close();
      }

      return values;
   }
   
   /**
    * Query or read errors are logged only, giving null or a partial list; nothing is thrown.
    */
   public final List getAll() {
      SQLiteDatabase database = this.helper.getDatabase();
      ArrayList list = null;

      try {
         Cursor cursor = database.query("event", null, null, null, null, null, null, null);
         if(cursor != null) {
            list = new ArrayList();

            while(cursor.moveToNext()) {
               list.add(fromCursor(cursor));
            }

            cursor.close();
         }
      } catch (Exception e) {
         Log.e("event table manage:", e.getLocalizedMessage());
      }

      return list;
   }
   
   public final int deleteById(Integer id) {
      // "" + id turns null into "null", which matches no integer id. A null id therefore deletes
      // nothing and returns 0.
      return this.helper.getDatabase().delete("event", "id=?", new String[]{"" + id});
   }
}
