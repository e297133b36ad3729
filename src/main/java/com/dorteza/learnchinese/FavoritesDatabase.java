/*
 * Stores the user's favorite phrases as rows of phrase_id, group_id and timestamp in a local
 * SQLite table, and turns them back into Phrase objects. The constructor makes sure the database
 * file exists, letting SQLiteOpenHelper create it through onCreate when a read-only probe fails.
 * It then keeps its own writable handle in the database field, which every query and update uses.
 * The timestamp column carries the list order: getFavorites sorts newest first, addFavorite stamps
 * the current time, and swapTimestamps exchanges two rows' values so a reorder persists.
 */
package com.dorteza.learnchinese;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;

public class FavoritesDatabase extends SQLiteOpenHelper {

  /**
   * Static, so it is rewritten by every constructor call. It holds the databases directory with a
   * trailing slash, so DATABASE_NAME can be appended directly.
   */
  private static String DATABASE_PATH;
  private static final String DATABASE_NAME = "favorite.db";
  private static final int DATABASE_VERSION = 1;

  private SQLiteDatabase database = null;
  private Activity activity = null;

  public FavoritesDatabase(Activity activity) {
    super(activity, DATABASE_NAME, null, DATABASE_VERSION);
    this.activity = activity;
    DATABASE_PATH = activity.getDatabasePath(DATABASE_NAME).getParent() + "/";
    try {
      // Order matters. openFavoritesDatabase opens without a create flag, so the file and its
      // table must already exist before it runs.
      ensureDatabaseExists();
      openFavoritesDatabase();
    } catch (IOException e) {
      // Only the IOException declared by ensureDatabaseExists is caught here. A SQLiteException
      // from the direct open propagates to the caller.
      e.printStackTrace();
    }
  }

  private void ensureDatabaseExists() throws IOException {
    boolean dbExist = databaseExists();
    if (!dbExist) {
      // Opening through the helper creates the file and runs onCreate to build the favorite table.
      // The returned handle is not kept here; the helper holds it until close.
      this.getReadableDatabase();
    }
  }

  /**
   * Probes the file with a read-only open. A missing or unopenable file raises SQLiteException,
   * which is swallowed, so db stays null and the result is false.
   */
  private boolean databaseExists() {
    SQLiteDatabase db = null;

    try {
      String path = DATABASE_PATH + DATABASE_NAME;
      db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    } catch (SQLiteException e) {

    }

    if (db != null) {
      db.close();
    }

    return db != null;
  }

  private void openFavoritesDatabase() {
    String path = DATABASE_PATH + DATABASE_NAME;
    // NO_LOCALIZED_COLLATORS combined with the default read-write mode gives the handle that every
    // query below uses.
    database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
  }

  /**
   * Returns favorites with the newest timestamp first, resolving each row through PhraseDatabase.
   * Rows whose lookup gives null are dropped, so the list can be shorter than the table. An empty
   * table gives an empty list.
   */
  public ArrayList<Phrase> getFavorites() {
    ArrayList<Phrase> favorites = new ArrayList<Phrase>();
    String[] projection = { // The columns to return from the query
      "_id", "phrase_id", "group_id", "timestamp"
    };
    Cursor c = database.query("favorite", projection, null, null, null, null, "timestamp DESC");

    PhraseDatabase phraseDatabase = new PhraseDatabase(activity);

    if (c.moveToFirst()) {
      do {
        String phraseId = c.getString(c.getColumnIndex("phrase_id"));
        String groupId = c.getString(c.getColumnIndex("group_id"));

        Phrase phrase = phraseDatabase.getPhrase(phraseId, groupId);

        if (phrase != null) {
          favorites.add(phrase);
        }
      } while (c.moveToNext());
    }

    c.close();

    return favorites;
  }

  /**
   * Exchanges two favorites' stored timestamps so their order under timestamp DESC flips. Example:
   * current 2000 and previous 1000 become 1000 and 2000. Both values are read before either is
   * written. A phrase with no row reads as 0, and its update matches no rows.
   */
  public void swapTimestamps(Phrase currentPhrase, Phrase previousPhrase) {
    long currentTimestamp = getTimestamp(currentPhrase.getPhraseId(), currentPhrase.getGroupId());
    long previousTimestamp = getTimestamp(previousPhrase.getPhraseId(), previousPhrase.getGroupId());

    updateTimestamp(currentPhrase.getPhraseId(), currentPhrase.getGroupId(), previousTimestamp);
    updateTimestamp(previousPhrase.getPhraseId(), previousPhrase.getGroupId(), currentTimestamp);
  }

  /**
   * Updates every row matching both ids. When none match, nothing changes.
   */
  public void updateTimestamp(String phraseId, String groupId, long timestamp) {
    // New value for one column
    ContentValues values = new ContentValues();
    values.put("timestamp", timestamp);

    // Which row to update, based on the ID
    String selection = "phrase_id = ? AND group_id = ?";
    String[] selectionArgs = { String.valueOf(phraseId), String.valueOf(groupId) };

    database.update("favorite", values, selection, selectionArgs);
  }

  public boolean isFavorite(Phrase phrase) {
    return hasFavorite(phrase.getPhraseId(), phrase.getGroupId());
  }

  /**
   * True when at least one row matches both ids. Only moveToFirst is needed; no column is read.
   */
  public boolean hasFavorite(String phraseId, String groupId) {
    String[] projection = { // The columns to return from the query
      "_id", "phrase_id", "group_id", "timestamp"
    };

    String selection = "phrase_id = ? AND group_id = ?";
    String[] selectionArgs = { phraseId, groupId };

    Cursor c = database.query("favorite", projection, selection, selectionArgs, null, null, null);

    boolean hasFavorite = c.moveToFirst();
    c.close();

    return hasFavorite;
  }

  public long getTimestamp(String phraseId, String groupId) {
    // Define a projection that specifies which columns from the database
    // you will actually use after this query.
    String[] projection = { "_id", "phrase_id", "group_id", "timestamp" };

    String selection = "phrase_id = ? AND group_id = ?";
    String[] selectionArgs = { phraseId, groupId };

    Cursor c = database.query("favorite", projection, selection, selectionArgs, null, null, null);

    // Stays 0 when the pair has no row.
    long timestamp = 0;
    if (c.moveToFirst()) {
      timestamp = c.getLong(c.getColumnIndex("timestamp"));
    }
    c.close();

    return timestamp;
  }

  public void clearFavorites() {
    // Delete all rows
    database.delete("favorite", null, null);
  }

  /**
   * A new favorite gets the current time, so it sorts to the top of getFavorites. An existing pair
   * is skipped, which keeps one row per pair.
   */
  public void addFavorite(Phrase phrase) {
    if (!isFavorite(phrase)) {
      // Create a new map of values, where column names are the keys
      ContentValues values = new ContentValues();
      values.put("phrase_id", phrase.getPhraseId());
      values.put("group_id", phrase.getGroupId());
      values.put("timestamp", System.currentTimeMillis());

      // Insert the new row
      database.insert("favorite", null, values);
    }
  }

  /**
   * The delete removes every row matching the pair. The existence check only skips the delete when
   * there is none.
   */
  public void removeFavorite(String phraseId, String groupId) {
    if (hasFavorite(phraseId, groupId)) {
      String selection = "phrase_id = ? AND group_id = ?";
      String[] selectionArgs = { phraseId, groupId };

      database.delete("favorite", selection, selectionArgs);
    }
  }

  @Override
  public synchronized void close() {
    // Closes the handle opened directly in the constructor, then lets the helper close its own.
    if (database != null) {
      database.close();
    }

    super.close();
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // There is no uniqueness constraint on phrase_id and group_id, so the check in addFavorite is
    // what prevents duplicate rows.
    String query = "CREATE TABLE favorite " + "(" + "_id INTEGER PRIMARY KEY," + "phrase_id TEXT," +
        "group_id TEXT," + "timestamp INTEGER " + ")";

    db.execSQL(query);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops the table and every stored favorite, then rebuilds it empty.
    db.execSQL("DROP TABLE IF EXISTS " + "favorite");
    onCreate(db);
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    onUpgrade(db, oldVersion, newVersion);
  }
}
