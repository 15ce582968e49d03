package com.zenvira.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One helper per process; every table class reaches the same SQLite file through it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
   private static DatabaseHelper instance;
   private SQLiteDatabase database;
   private Context context;
   
   private DatabaseHelper(Context context, String name) {
      // Version 1. onCreate runs only when the file is new, so later edits to the schema below
      // don't reach an existing database unless this number changes.
      super(context, name, null, 1);
      this.context = context;
   }
   
   /**
    * The first caller's context is kept for the life of the process; later contexts are ignored.
    */
   public static DatabaseHelper getInstance(Context context) {
      if(instance == null) {
         instance = new DatabaseHelper(context, "SigmaMM_Database.db");
      }

      return instance;
   }
   
   /**
    * Never throws. If the file can't be created, the message is dropped; other failures go only to
    * logcat.
    */
   public static void writeErrorLog(String message) {
      File file = new File("/data/data/com.zenvira.service/database_error.text");
      if(!file.exists()) {
         try {
            file.createNewFile();
         } catch (IOException e) {
            return;
         }
      }

      try {
         // Truncate the log once it reaches 10 MB.
         if(file.length() >= 10485760L) {
            // 10485760 = 10 × 1024 × 1024 bytes. Opening without append cuts the file to zero
            // length; the empty write adds nothing.
            FileOutputStream truncateStream = new FileOutputStream(file);
            truncateStream.write("".getBytes());
            truncateStream.flush();
            truncateStream.close();
         }

         if(!file.canRead()) {
            try {
               String[] command = new String[]{"chmod", "777", file.getCanonicalPath()};
               Runtime.getRuntime().exec(command).waitFor();
            } catch (IOException | InterruptedException e) {
            }
         }

         long timeInMillis = Calendar.getInstance().getTimeInMillis();
         OutputStream stream = new FileOutputStream(file, true);
         // Each entry starts with a newline, so the file begins with a blank line. Timestamps have
         // minute resolution, so entries within one minute share a stamp.
         stream.write(("\n" + (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(timeInMillis) + " :" + message)
               .getBytes());
         stream.flush();
         stream.close();
      } catch (Exception e) {
         Log.e("database_error", e.getLocalizedMessage());
      }
   }

   public final SQLiteDatabase getDatabase() {
      // Reopens when the cached handle is missing or was closed elsewhere; otherwise every caller
      // shares the one writable handle.
      if(this.database == null || !this.database.isOpen()) {
         this.database = instance.getWritableDatabase();
         Log.e("DatabaseMange", "database : " + this.database + " ||  ****Request new database***");
      }

      return this.database;
   }
   
   @Override
   public final void onCreate(SQLiteDatabase database) {
      Log.i("============", "creat datbase##########");
      // IF NOT EXISTS makes a rerun harmless. Unlike policy, the event table allows a null
      // policy_item_id.
      database.execSQL(new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append("policy").append("(")
            .append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("policy_id INTEGER  NOT NULL,")
            .append("policy_name TEXT,").append("policy_item_id INTEGER  NOT NULL,")
            .append("policy_type INTEGER  NOT NULL,").append("condition_type INTEGER  NOT NULL,")
            .append("action_type INTEGER  NOT NULL,").append("policy_value TEXT,").append("start_time TEXT,")
            .append("end_time TEXT,").append("day_of_week TEXT").append(")").toString());
      database.execSQL(new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append("event").append("(")
            .append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("policy_id INTEGER  NOT NULL,")
            .append("policy_type INTEGER  NOT NULL,").append("policy_item_id INTEGER,")
            .append("camera_effect INTEGER,").append("condition_type INTEGER  NOT NULL,")
            .append("action_type INTEGER  NOT NULL,").append("store_path TEXT,").append("event_info TEXT,")
            .append("event_info_name TEXT,").append("event_time INTEGER  NOT NULL,").append("is_upload INTEGER")
            .append(")").toString());
      database.execSQL(new StringBuffer().append("CREATE TABLE IF NOT EXISTS ").append("mobile_info").append("(")
            .append("id INTEGER PRIMARY KEY AUTOINCREMENT,").append("map_state INTEGER,")
            .append("sim_state INTEGER,").append("last_unlock_time INTEGER").append(")").toString());
   }

   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
   }
}
