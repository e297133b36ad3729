/*
 * Serves read-only phrase data from a SQLite file that ships in the app's assets. The constructor
 * copies the asset into the app's database directory when the file is absent or the version marker
 * beside it is not 2, then opens it directly with SQLiteDatabase.openDatabase rather than through
 * the helper's own getters. getPhrase, searchPhrases and getPhrasesByGroup each query the "phrase"
 * table and build Phrase objects, reading one translation column per entry in
 * LanguageHelper.languageCodes. The marker file "phrase.version" holds a single character whose
 * code is the data version.
 */
package com.dorteza.learnchinese;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PhraseDatabase extends SQLiteOpenHelper {
    /**
     * Static, so it is overwritten on every construction. It holds the directory of "phrase.db"
     * with a trailing slash, which lets the file name be appended directly.
     */
    private static String databasePath;
    private SQLiteDatabase database = null;
    private Activity activity = null;

    public PhraseDatabase(Activity activity) {
        super(activity, "phrase.db", null, 2);

        this.activity = activity;
        // The order matters: the path must be set before ensureDatabase and openDatabase read it.
        // An IOException from the copy is only printed, and opening is then skipped for this
        // instance.
        databasePath = activity.getDatabasePath("phrase.db").getParent() + "/";
        try {
            ensureDatabase();
            openDatabase();
        }
        catch (IOException e) { e.printStackTrace(); }

    }

    /**
     * A copy happens when the database file cannot be opened or the marker does not read 2. A
     * missing marker file reads as -1, so it also triggers a fresh copy.
     */
    private void ensureDatabase() throws IOException
    {
        boolean exists = databaseExists();
        int version = readVersion();
        if (!exists || version != 2)
            copyFromAssets();
    }

    /**
     * Existence is tested by opening read-only. A SQLiteException means the file is absent or
     * unreadable, and the handle is closed again straight away.
     */
    private boolean databaseExists() {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(databasePath + "phrase.db", null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (android.database.sqlite.SQLiteException e) {
            // The database doesn't exist yet
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (database != null)
            database.close();
        return (database != null);
    }

    /**
     * FileReader.read returns the code of the first character, not a parsed number. copyFromAssets
     * writes the character with code 2, so a good marker reads back as 2. A missing or empty file
     * gives -1.
     */
    private int readVersion() {

        int version = -1;
        try (FileReader reader = new FileReader(databasePath + "phrase.version")) {
            version = reader.read();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Any old file is deleted first, and the asset is then streamed across in 1024-byte chunks.
     * The marker is written only after the data copy has finished. If the copy throws first, the
     * marker keeps its earlier value.
     */
    private void copyFromAssets() throws IOException
    {
        InputStream source = activity.getAssets().open("phrase.db");
        String targetDatabase = databasePath + "phrase.db";

        File destinationDir = new File(databasePath);
        destinationDir.mkdirs();

        File oldDatabase = new File(targetDatabase);
        if (oldDatabase.exists())
            oldDatabase.delete();

        OutputStream target = new FileOutputStream(targetDatabase);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = source.read(buffer)) > 0) {
            target.write(buffer, 0, length);
        }
        target.flush();
        target.close();
        source.close();

        try {
            String targetVersion = databasePath + "phrase.version";
            FileWriter writer = new FileWriter(targetVersion);
            // Writes the single character with code 2, the value that readVersion compares
            // against.
            writer.write(2);
            writer.flush();
            writer.close();
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    private void openDatabase() {
        // NO_LOCALIZED_COLLATORS opens the file without setting up an android_metadata locale
        // table.
        database = SQLiteDatabase.openDatabase(databasePath + "phrase.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Returns null when no row matches. The Phrase is built with the phraseId and groupId that
     * were passed in, not with the values read from the row.
     */
    public Phrase getPhrase(String phraseId, String groupId) {
        // Every "phrase_" + code built from LanguageHelper.languageCodes below must appear in this
        // list. Otherwise getColumnIndexOrThrow throws an IllegalArgumentException.
        String[] columns = { "_id", "id", "group_id", "phrase_en",
                "phrase_zh", "phrase_es", "phrase_fr", "phrase_de", "phrase_pt", "phrase_da", "phrase_nl",
                "phrase_ru", "phrase_it", "phrase_ja", "phrase_no", "phrase_pl", "phrase_ro", "phrase_sv",
                "phrase_tr", "phrase_cy", "phrase_ar", "phrase_ms", "phrase_in", "phrase_vi", "phrase_ko",
                "phrase_hi", "phrase_th", "pronunciation", "pronunciation_file" };

        String selection = "id = ? AND group_id = ?";
        String[] selectionArgs = {phraseId, groupId};
        Cursor cursor = database.query("phrase", columns, selection, selectionArgs, null, null, null);

        Phrase result = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String englishPhrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_en"));
            String chinesePhrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_zh"));
            String pronunciation = cursor.getString(cursor.getColumnIndexOrThrow("pronunciation"));
            String pronunciationFile = cursor.getString(cursor.getColumnIndexOrThrow("pronunciation_file"));
            HashMap<String, String> translations = new HashMap<>();
            for (int i = 0; i < LanguageHelper.languageCodes.length; ++i) {
                String phrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_" +
                                LanguageHelper.languageCodes[i]));
                translations.put(LanguageHelper.languageCodes[i], phrase);
            }
            result = new Phrase(rowId, phraseId, groupId, englishPhrase, chinesePhrase, translations, pronunciation, pronunciationFile);
        }
        cursor.close();

        return result;
    }

    /**
     * Returns rows whose Chinese text or text in the currently selected language contains the
     * query, in _id order. An empty query becomes "%%" and matches every row with non-null text.
     */
    public ArrayList<Phrase> searchPhrases(Activity activity, String query) {
        ArrayList<Phrase> phrases = new ArrayList<>();

        String[] columns = { "_id", "id", "group_id", "phrase_en",
                "phrase_zh", "phrase_es", "phrase_fr", "phrase_de", "phrase_pt", "phrase_da", "phrase_nl",
                "phrase_ru", "phrase_it", "phrase_ja", "phrase_no", "phrase_pl", "phrase_ro", "phrase_sv",
                "phrase_tr", "phrase_cy", "phrase_ar", "phrase_ms", "phrase_in", "phrase_vi", "phrase_ko",
                "phrase_hi", "phrase_th", "pronunciation", "pronunciation_file" };

        String selectedLanguage = LanguageHelper.getSelectedLanguage(activity);
        // The language code is concatenated into the SQL, while the user's query is bound as a
        // parameter. Any % or _ that the user types still acts as a LIKE wildcard.
        String selection = "phrase_zh like ? OR phrase_" + selectedLanguage + " like ?";
        // Wrapping the query in % gives a substring match. For example, "tea" becomes "%tea%".
        String[] selectionArgs = {'%' + query + '%', '%' + query + '%'};
        String sortOrder = "_id ASC";
        Cursor cursor = database.query("phrase", columns, selection, selectionArgs, null, null, sortOrder);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String phraseId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
            String englishPhrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_en"));
            String chinesePhrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_zh"));
            String pronunciation = cursor.getString(cursor.getColumnIndexOrThrow("pronunciation"));
            String pronunciationFile = cursor.getString(cursor.getColumnIndexOrThrow("pronunciation_file"));
            HashMap<String, String> translations = new HashMap<>();
            for (int i = 0; i < LanguageHelper.languageCodes.length; ++i) {
                String phrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_" +
                        LanguageHelper.languageCodes[i]));
                translations.put(LanguageHelper.languageCodes[i], phrase);
            }
            Phrase phrase = new Phrase(rowId, phraseId, groupId, englishPhrase, chinesePhrase, translations, pronunciation, pronunciationFile);
            phrases.add(phrase);
            cursor.moveToNext();
        }
        cursor.close();

        return phrases;
    }

    /**
     * Returns every phrase of the group in _id order, or an empty list when the group has none.
     */
    public ArrayList<Phrase> getPhrasesByGroup(String groupId) {
        ArrayList<Phrase> phrases = new ArrayList<>();

        String[] columns = { "_id", "id", "group_id", "phrase_en",
                "phrase_zh", "phrase_es", "phrase_fr", "phrase_de", "phrase_pt", "phrase_da", "phrase_nl",
                "phrase_ru", "phrase_it", "phrase_ja", "phrase_no", "phrase_pl", "phrase_ro", "phrase_sv",
                "phrase_tr", "phrase_cy", "phrase_ar", "phrase_ms", "phrase_in", "phrase_vi", "phrase_ko",
                "phrase_hi", "phrase_th", "pronunciation", "pronunciation_file" };

        String selection = "group_id = ?";
        String[] selectionArgs = { groupId };
        String sortOrder = "_id ASC";
        Cursor cursor = database.query("phrase", columns, selection, selectionArgs, null, null, sortOrder);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String phraseId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            String retrievedGroupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
            String englishPhrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_en"));
            String chinesePhrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_zh"));
            String pronunciation = cursor.getString(cursor.getColumnIndexOrThrow("pronunciation"));
            String pronunciationFile = cursor.getString(cursor.getColumnIndexOrThrow("pronunciation_file"));
            HashMap<String, String> translations = new HashMap<String, String>();
            for (int i = 0; i < LanguageHelper.languageCodes.length; ++i) {
                String phrase = cursor.getString(cursor.getColumnIndexOrThrow("phrase_" +
                        LanguageHelper.languageCodes[i]));
                translations.put(LanguageHelper.languageCodes[i], phrase);
            }
            Phrase phrase = new Phrase(rowId, phraseId, retrievedGroupId, englishPhrase, chinesePhrase, translations, pronunciation, pronunciationFile);
            phrases.add(phrase);
            cursor.moveToNext();
        }
        cursor.close();

        return phrases;
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and then calls the empty onCreate, so nothing is recreated here.
        db.execSQL("DROP TABLE IF EXISTS phrase");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
