/*
 * Records in-app purchases in a small local SQLite table and decides which phrase groups are
 * available without payment. The constructor creates the database through the helper if the file
 * is missing, which runs onCreate, and then opens its own handle on the file. Purchases are rows
 * of item name and a "bought" string, and an item counts as bought only when that string is
 * "true". The free-group set is fixed in a static initializer.
 */
package com.dorteza.learnchinese;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

public class PurchaseDatabase extends SQLiteOpenHelper {
    /**
     * Hard-coded application data path. It must match where the helper creates "purchase.db", or
     * databaseExists and openDatabase will miss the file.
     */
    private static String databasePath = "/data/data/com.dorteza.learnchinese/databases/";
    private SQLiteDatabase database = null;
    private Activity activity = null;
    /**
     * Group ids readable without a purchase. Membership is an exact, case-sensitive string match.
     */
    private static final HashSet<String> freeGroups = new HashSet<>();

    static {
        freeGroups.add("time_and_date");
        freeGroups.add("directions");
        freeGroups.add("transportation");
        freeGroups.add("accommodation");
        freeGroups.add("sightseeing");
        freeGroups.add("driving");
        freeGroups.add("eating_out");
        freeGroups.add("shopping");
        freeGroups.add("dating");
        freeGroups.add("emergency");
        freeGroups.add("feeling_sick");
        freeGroups.add("colours");
        freeGroups.add("occasion");
    }

    public PurchaseDatabase(Activity activity) {
        super(activity, "purchase.db", null, 1);

        this.activity = activity;
        createIfMissing();
        openDatabase();
    }

    private void createIfMissing()
    {
        if (!databaseExists())
            // This will trigger onCreate
            getReadableDatabase();
    }

    private boolean databaseExists()
    {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + "purchase.db", null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (android.database.sqlite.SQLiteException e) {
            // The database doesn't exist yet
        }
        if (database != null)
            database.close();
        return database != null;
    }

    private void openDatabase() {
        database = SQLiteDatabase.openDatabase(databasePath + "purchase.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    private boolean queryPurchase(String item) {
        String[] columns = { "_id", "item", "bought"};
        String selection = "item = ?";
        String[] selectionArgs = {item};
        Cursor cursor = database.query("purchase", columns, selection, selectionArgs, null, null, null);

        // Only the first matching row is examined. No row, or a "bought" value other than exactly
        // "true", gives false.
        boolean purchased = cursor.moveToFirst() && "true".equals(cursor.getString(cursor.getColumnIndex("bought")));

        cursor.close();

        return purchased;
    }

    public boolean hasProVersion() {
        return isItemPurchased("upgrade_to_pro_version");
    }

    public boolean isFreeGroup(String groupId) { return freeGroups.contains(groupId); }

    public boolean isItemPurchased(String item) {
        return queryPurchase(item);
    }

    public void markPurchased(String item) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        values.put("bought", "true");

        // Inserts a new row on every call, so repeated purchases of one item create duplicate
        // rows. Each has "true", so queryPurchase still reports it bought.
        database.insert("purchase", null, values);
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase (_id INTEGER PRIMARY KEY," +
                "item TEXT," +
                "bought TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every recorded purchase before onCreate recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS purchase");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
