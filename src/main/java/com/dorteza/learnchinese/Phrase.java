/*
 * Represents one phrase row read from the phrase database, together with per-screen state: whether
 * it is selected and a cached favourite flag. The favourite flag is looked up lazily through
 * FavoritesDatabase on the first isFavorite call and then served from memory. setFavorite writes
 * through to that database at once and updates the in-memory flag.
 */
package com.dorteza.learnchinese;

import android.app.Activity;

import java.util.HashMap;

/**
 * One phrase row plus per-view state: selection and a cached favourite flag.
 */
public class Phrase {
    public String getPhraseId() {
        return phraseId;
    }

    private int rowId = 0;

    private String phraseId = "";
    private String groupId = "";
    private String english = null;
    private String chinese = null;
    /**
     * Maps a language code to that language's text for this phrase. It is replaced wholesale by
     * the map passed to the constructor.
     */
    private HashMap<String, String> translations = new HashMap<>();
    private String pronunciation = null;
    private String pronunciationFile = null;
    /**
     * Set only by isFavorite once the database has been consulted. After that, favourite is
     * returned without another lookup.
     */
    private boolean favoriteChecked = false;
    private boolean favorite = false;
    private boolean selected = false;
    private String notes = "";

    public Phrase(int rowId, String phraseId, String groupId, String english, String chinese, HashMap<String, String> translations, String pronunciation, String pronunciationFile) {
        this.rowId = rowId;
        this.phraseId = phraseId;
        this.groupId = groupId;
        this.english = english;
        this.chinese = chinese;
        this.translations = translations;
        this.pronunciation = pronunciation;
        this.pronunciationFile = pronunciationFile;
    }

    /**
     * A code with no entry in the map yields null, as HashMap.get does for absent keys.
     */
    public String getTranslation(String key) {
        return translations.get(key);
    }

    /**
     * Records the flag and adds or removes the phrase as a favourite. favoriteChecked is not set, so
     * a first isFavorite call afterwards still queries the database.
     */
    public void setFavorite(Activity activity, boolean favorite) {
        this.favorite = favorite;

        FavoritesDatabase favoritesDatabase = new FavoritesDatabase(activity);
        if (favorite)
            favoritesDatabase.addFavorite(this);
        else
            favoritesDatabase.removeFavorite(this.phraseId, this.groupId);
    }

    public void setSelected(boolean newSelection) {
        selected = newSelection;
    }

    /**
     * Only the first call opens a FavoritesDatabase. Later calls return the cached value,
     * including any value since written by setFavorite.
     */
    public boolean isFavorite(Activity activity) {
        if (!favoriteChecked) {
            FavoritesDatabase favoritesDatabase = new FavoritesDatabase(activity);
            this.favorite = favoritesDatabase.isFavorite(this);
            favoriteChecked = true;
        }
        return favorite;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getChinese() {
        return chinese;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getPronunciationFile() {
        return pronunciationFile;
    }

    public boolean isSelected() {
        return selected;
    }
}
