package com.zenvira.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class PolicyTable {
   public static int POLICY_TYPE_1 = 1;
   public static int POLICY_TYPE_2 = 2;
   public static int POLICY_TYPE_3 = 3;
   public static int POLICY_TYPE_4 = 4;
   public static int POLICY_TYPE_5 = 5;
   public static int POLICY_TYPE_6 = 6;
   private static PolicyTable instance;
   
   private DatabaseHelper helper;
   
   private PolicyTable(DatabaseHelper helper) {
      this.helper = helper;
   }

   /**
    * Expects a cursor positioned on a row and covering every policy column. getColumnIndex returns
    * -1 for a missing column, and the getter then throws.
    */
   private static ContentValues fromCursor(Cursor cursor) {
      ContentValues values = new ContentValues();
      values.put("id", cursor.getInt(cursor.getColumnIndex("id")));
      values.put("policy_id", cursor.getInt(cursor.getColumnIndex("policy_id")));
      values.put("policy_type", cursor.getInt(cursor.getColumnIndex("policy_type")));
      values.put("policy_item_id", cursor.getInt(cursor.getColumnIndex("policy_item_id")));
      values.put("policy_name", cursor.getString(cursor.getColumnIndex("policy_name")));
      values.put("condition_type", cursor.getInt(cursor.getColumnIndex("condition_type")));
      values.put("action_type", cursor.getInt(cursor.getColumnIndex("action_type")));
      values.put("policy_value", cursor.getString(cursor.getColumnIndex("policy_value")));
      values.put("start_time", cursor.getString(cursor.getColumnIndex("start_time")));
      values.put("end_time", cursor.getString(cursor.getColumnIndex("end_time")));
      values.put("day_of_week", cursor.getString(cursor.getColumnIndex("day_of_week")));
      return values;
   }

   /**
    * The first call fixes the helper; later calls return that instance and ignore their argument.
    */
   public static PolicyTable getInstance(DatabaseHelper helper) {
      if(instance == null) {
         instance = new PolicyTable(helper);
      }

      return instance;
   }
   
   // Retries the insert once if the first attempt throws.
   public final long insert(ContentValues values) {
      long rowId;
      try {
         rowId = this.helper.getDatabase().insert("policy", null, values);
      } catch (Exception e) {
         Log.e("policy table manage insert data:", e.getLocalizedMessage());
         // A second exception propagates to the caller. A failure that insert reports as -1
         // instead of throwing gets no retry.
         rowId = this.helper.getDatabase().insert("policy", null, values);
      }

      return rowId;
   }

   /**
    * Returns null for a null type, for no match, or when the query fails. With no ORDER BY, the
    * row returned is whichever one SQLite yields first.
    */
   public final ContentValues getByPolicyType(Integer policyType) {
      ContentValues values = null;
      
      if(policyType != null) {
         SQLiteDatabase database = this.helper.getDatabase();
         String[] whereArgs = new String[]{policyType.toString()};

         try {
            Cursor cursor = database.query("policy", null, "policy_type=?", whereArgs, null, null, null, null);
            if (cursor != null) {
               if (cursor.moveToNext()) {
                  values = fromCursor(cursor);
               }
               cursor.close();
            }
         } catch (Exception e) {
            DatabaseHelper.writeErrorLog(e.getLocalizedMessage());
            Log.e("policy table mange:", e.getLocalizedMessage());
         }
      }

      return values;
   }
   
   /**
    * Unlike getByPolicyType, query errors are not caught here and reach the caller. Returns null
    * only if no cursor comes back.
    */
   public final List getAll() {
      ArrayList list = null;
      SQLiteDatabase database = this.helper.getDatabase();
      Cursor cursor = database.query("policy", null, null, null, null, null, null, null);
      if(cursor != null) {
         list = new ArrayList();

         while(cursor.moveToNext()) {
            list.add(fromCursor(cursor));
         }

         cursor.close();
      }

      return list;
   }
   
   // Deletes all rows and resets the autoincrement counter.
   public final void clear() {
      SQLiteDatabase database = this.helper.getDatabase();
      database.execSQL("DELETE FROM policy;");
      // Runs after the DELETE so the next insert gets id 1. If no id was ever issued, this updates
      // nothing.
      database.execSQL("update sqlite_sequence set seq=0 where name=\'policy\'");
   }
}
