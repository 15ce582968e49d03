package com.zenvira.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the mobile_info table. save treats the first stored row as the only record.
 */
public final class MobileInfoTable {
   private static MobileInfoTable instance;
   public static int STATE_OFF = 1;
   public static int STATE_ON = 2;
   public static int SIM_STATE_OFF = 1;
   public static int SIM_STATE_ON = 2;
   
   private DatabaseHelper helper;
   
   private MobileInfoTable(DatabaseHelper helper) {
      this.helper = helper;
   }
   
   /**
    * The first call fixes the helper; later calls return that instance and ignore their argument.
    */
   public static MobileInfoTable getInstance(DatabaseHelper helper) {
      if(instance == null) {
         instance = new MobileInfoTable(helper);
      }

      return instance;
   }
   
   /**
    * Returns null if the query fails or gives no cursor, and an empty list for an empty table. If
    * reading fails midway, it returns the rows read so far.
    */
   public final List getAll() {
      SQLiteDatabase database = this.helper.getDatabase();
      ArrayList list = null;

      try {
         Cursor cursor = database.query("mobile_info", null, null, null, null, null, null, null);
         if(cursor != null) {
            list = new ArrayList();

            while(cursor.moveToNext()) {
               ContentValues values = new ContentValues();
               values.put("id", cursor.getInt(cursor.getColumnIndex("id")));
               values.put("map_state", cursor.getInt(cursor.getColumnIndex("map_state")));
               values.put("sim_state", cursor.getInt(cursor.getColumnIndex("sim_state")));
               values.put("last_unlock_time", cursor.getLong(cursor.getColumnIndex("last_unlock_time")));
               list.add(values);
            }

            cursor.close();
         }
      } catch (Exception e) {
         Log.e("MobileInfoTabel ", e.getLocalizedMessage());
         DatabaseHelper.writeErrorLog(e.getLocalizedMessage());
      }

      return list;
   }
   
   public final boolean insert(ContentValues values) {
      SQLiteDatabase database = this.helper.getDatabase();
      // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as success.
      return database.insert("mobile_info", null, values) > 0L;
   }
   
   // Updates the first stored row, or inserts one if the table is empty.
   public final int save(ContentValues values) {
      List rows = this.getAll();
      // The meaning of the result depends on the branch. After an update it is the rows changed (0
      // or 1, since id is unique). After an insert it is the new row id, or -1 on failure.
      int result;
      if(rows != null && rows.size() > 0) {
         String[] whereArgs = new String[]{((ContentValues)rows.get(0)).getAsString("id")};
         result = this.helper.getDatabase().update("mobile_info", values, "id=?", whereArgs);
      } else {
         result = (int)this.helper.getDatabase().insert("mobile_info", null, values);
      }

      return result;
   }

   // Deletes all rows and resets the autoincrement counter.
   public final void clear() {
      SQLiteDatabase database = this.helper.getDatabase();
      database.execSQL("DELETE FROM mobile_info;");
      // Runs after the DELETE so the next insert gets id 1. If the table never issued an id, it
      // has no sequence row and this updates nothing.
      database.execSQL("update sqlite_sequence set seq=0 where name=\'mobile_info\'");
   }
}
