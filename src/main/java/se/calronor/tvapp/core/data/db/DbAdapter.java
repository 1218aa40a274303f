/*
 * Keeps TV reminders in one SQLite table inside a database file whose name includes the market
 * string, so each market gets its own file. open() must be called before any insert, delete or
 * query, since db stays null until then, and close() releases the helper. Reminders are keyed by a
 * caller-chosen reminderId, deleted one at a time or in bulk once their start time is well past,
 * and read back ordered by start.
 */
package se.calronor.tvapp.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.util.Date;

import se.calronor.tvapp.core.common.ApplicationSettings;
import se.calronor.tvapp.core.common.Logger;

public class DbAdapter {

  private static final String DATABASE_NAME = "JerseyListings"+ApplicationSettings.getMarketStrategy().getMarketString();
  /**
   * Raising this number makes the next open run onUpgrade, which drops every stored reminder and
   * recreates the empty table.
   */
  private static final int DATABASE_VERSION = 4;

  /**
   * reminderId is an integer primary key, so SQLite uses it as the row id and a second insert with
   * the same id fails.
   */
  private static final String DATABASE_CREATE = "create table reminder (reminderId integer primary key, channelName text not null, channelIcon text not null, channelNumber text not null, start integer not null, "
      + "title text not null, episodeInfo text not null, rating text not null, channelId text not null, quals text not null);";

  private DatabaseHelper DBHelper;
  private SQLiteDatabase db;

  private static class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Logger.w("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
      db.execSQL("DROP TABLE IF EXISTS reminder");
      onCreate(db);
    }

  }

  public DbAdapter(Context ctx) {
    this.DBHelper = new DatabaseHelper(ctx);
  }

  public DbAdapter open() throws SQLException {
    db = DBHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    DBHelper.close();
  }

  /**
   * start arrives as text, and the column's integer affinity stores numeric text as an integer,
   * which the numeric comparison in clearOldReminders and the ordering in getAllReminders depend
   * on. Returns the new row id, or -1 if the insert fails, for example on a repeated reminderId.
   */
  public long insertReminder(int reminderId, String channelName, String channelIcon, String channelNumber, String start, String title, String episodeInfo, String rating, String channelId, String quals) {

    ContentValues initialValues = new ContentValues();

    initialValues.put("reminderId", reminderId);
    initialValues.put("channelName", channelName);
    initialValues.put("channelIcon", channelIcon);
    initialValues.put("channelNumber", channelNumber);
    initialValues.put("start", start);
    initialValues.put("title", title);
    initialValues.put("episodeInfo", episodeInfo);
    initialValues.put("rating", rating);
    initialValues.put("channelId", channelId);
    initialValues.put("quals", quals);

    return db.insert("reminder", null, initialValues);
  }

  public boolean deleteReminder(int id) {
    return db.delete("reminder", "reminderId=" + id, null) > 0;
  }

  /**
   * For example, with a clock of 10,000,000 ms the cutoff is 10,000,000 minus 7,200,000, giving
   * the condition start<2800000. Returns true only if at least one row was deleted.
   */
  public boolean clearOldReminders() {

    // Deletes reminders whose start is more than two hours in the past. This only works if start
    // holds epoch milliseconds.
    String condition = "start<" + (new Date().getTime() - 2 * DateUtils.HOUR_IN_MILLIS);

    Logger.v("Clear condition = " + condition);

    return db.delete("reminder", condition, null) > 0;
  }

  /**
   * Columns come back in table order, sorted by start ascending. The caller owns the returned
   * cursor and must close it.
   */
  public Cursor getAllReminders() {
    return db.query("reminder", new String[] { "reminderId", "channelName", "channelIcon", "channelNumber", "start", "title", "episodeInfo", "rating", "channelId", "quals" }, null, null, null, null, "start");
  }

}
