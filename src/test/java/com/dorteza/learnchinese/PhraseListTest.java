/*
 * Tests the phrase screens and the two phrase-level databases. openGroup taps a home row, takes
 * the Intent Robolectric recorded, and builds a fresh PhraseActivity from it. Each call therefore
 * consumes one started intent and yields a separate activity. row, text and image read a list
 * row's views, and image resolves a button's drawable to the resource id it was created from.
 */
package com.dorteza.learnchinese;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhraseListTest {

    static PhraseActivity openGroup(MainActivity main, String group) {
        main.findViewById(R.id.content).findViewWithTag(group).performClick();
        // Robolectric only records the started activity, so the test builds it from the same
        // Intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhraseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PhraseActivity.class, intent).setup().get();
    }

    static View row(PhraseActivity activity, int position) {
        // A child index matches an adapter position only while the list has not scrolled, which
        // holds for these short groups.
        return ((ListView) activity.findViewById(R.id.listview)).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int image(View row, int id) {
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFreeGroupListsItsPhrasesAndARowPlaysAndKeepsItsStar() throws Exception {
        MainActivity main = Device.launch().get();
        assertEquals("Numbers", openGroup(main, "numbers").getTitle().toString());
        // Opening the same group again gives a separate activity with its own list.
        assertEquals("One", text(row(openGroup(main, "numbers"), 0), R.id.phraseText));

        PhraseActivity activity = openGroup(main, "greetings");
        assertEquals("Greetings", activity.getTitle().toString());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getCount());
        View hello = row(activity, 0);
        assertEquals("Hello", text(hello, R.id.phraseText));
        assertEquals("你好", text(hello, R.id.translationText));
        assertEquals("nǐ hǎo", text(hello, R.id.pinyinText));

        hello.performClick();
        // The row is fetched again after idling, so the assertions see the view the list holds
        // after the selection.
        shadowOf(activity.getMainLooper()).idle();
        hello = row(activity, 0);
        assertEquals(View.VISIBLE, hello.findViewById(R.id.moreLayout).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.moreLayout).getVisibility());
        // Without a stored voice, the selected row plays the female clip from the sound folder.
        assertEquals(Device.clip(activity, "sound/greetings_1_female.mp3"), Device.lastClip);
        assertEquals(R.drawable.ic_pause_black_24dp, image(hello, R.id.soundButton));

        assertEquals(R.drawable.ic_star_border_black_24dp, image(hello, R.id.favoriteButton));
        hello.findViewById(R.id.favoriteButton).performClick();
        assertEquals(R.drawable.ic_star_black_24dp, image(hello, R.id.favoriteButton));

        // A newly built activity shows row 0 starred and row 1 not, so the star comes from storage
        // rather than view state.
        View again = row(openGroup(main, "greetings"), 0);
        assertEquals(R.drawable.ic_star_black_24dp, image(again, R.id.favoriteButton));
        assertEquals(R.drawable.ic_star_border_black_24dp, image(row(openGroup(main, "greetings"), 1), R.id.favoriteButton));
    }

    @Test
    public void playAndSlowToggleAndTheVoicePicksTheClipAndIcon() throws Exception {
        PhraseActivity activity = openGroup(Device.launch().get(), "greetings");
        View row = row(activity, 1);
        row.performClick();
        shadowOf(activity.getMainLooper()).idle();
        row = row(activity, 1);

        // Row 1 is already playing from its selection, so this tap stops it and the icon returns
        // to the volume symbol.
        row.findViewById(R.id.soundButton).performClick();
        assertEquals(R.drawable.ic_volume_up_black_24dp, image(row, R.id.soundButton));
        // The slow button starts the slowsound clip and shows pause. A second tap stops it and
        // shows the snail icon.
        row.findViewById(R.id.slowSoundButton).performClick();
        assertEquals(R.drawable.ic_pause_black_24dp, image(row, R.id.slowSoundButton));
        assertEquals(Device.clip(activity, "slowsound/greetings_2_female.mp3"), Device.lastClip);
        row.findViewById(R.id.slowSoundButton).performClick();
        assertEquals(R.drawable.ic_snail_black_24dp, image(row, R.id.slowSoundButton));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_phrase_change_sound_button));
        // The voice item stores "male" in the default preferences under this key and swaps the
        // toolbar icon. Later plays, normal and slow, pick the male clips.
        assertEquals("male", PreferenceManager.getDefaultSharedPreferences(activity).getString("com.dorteza.learnchinese.SOUND_TYPE", ""));
        assertEquals(R.drawable.ic_man, shadowOf(toolbar.getMenu().findItem(R.id.action_phrase_change_sound_button).getIcon()).getCreatedFromResId());
        row.findViewById(R.id.soundButton).performClick();
        assertEquals(Device.clip(activity, "sound/greetings_2_male.mp3"), Device.lastClip);
        row.findViewById(R.id.slowSoundButton).performClick();
        assertEquals(Device.clip(activity, "slowsound/greetings_2_male.mp3"), Device.lastClip);
        assertEquals(R.drawable.ic_volume_up_black_24dp, image(row, R.id.soundButton));

        // A second toggle switches back, shown by the woman icon.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_phrase_change_sound_button));
        assertEquals(R.drawable.ic_woman, shadowOf(toolbar.getMenu().findItem(R.id.action_phrase_change_sound_button).getIcon()).getCreatedFromResId());
    }

    @Test
    public void phraseDatabaseCopiesTheAssetOnlyWhenMissingOrMarkedWithAnotherVersion() throws Exception {
        MainActivity activity = Device.launch().get();
        String directory = "/data/data/com.dorteza.learnchinese/databases/";
        // Constructing and closing the database makes sure the copied file exists before it is
        // edited directly.
        new PhraseDatabase(activity).close();
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(directory + "phrase.db", null, 0);
        copy.delete("phrase", "group_id = ?", new String[] {"greetings"});
        copy.close();
        // With the greetings rows deleted from the copy and the marker untouched, the copy is
        // reused, not replaced.
        assertTrue(new PhraseDatabase(activity).getPhrasesByGroup("greetings").isEmpty());

        try (FileWriter marker = new FileWriter(directory + "phrase.version")) {
            // FileWriter.write(int) writes one character with code 1, replacing the marker's
            // content. The next open then copies the asset again.
            marker.write(1);
        }
        assertEquals(2, new PhraseDatabase(activity).getPhrasesByGroup("greetings").size());

        // A missing database file also triggers a fresh copy.
        assertTrue(new File(directory + "phrase.db").delete());
        assertEquals(2, new PhraseDatabase(activity).getPhrasesByGroup("greetings").size());
    }

    @Test
    public void favoritesDatabaseAddsOnceRemovesAndAnswersIsFavorite() throws Exception {
        MainActivity activity = Device.launch().get();
        Phrase hello = new PhraseDatabase(activity).getPhrase("1", "greetings");
        FavoritesDatabase favorites = new FavoritesDatabase(activity);
        assertFalse(favorites.isFavorite(hello));

        favorites.addFavorite(hello);
        // A second add of the same phrase must not create a duplicate.
        favorites.addFavorite(hello);
        assertTrue(favorites.isFavorite(hello));
        assertEquals(1, favorites.getFavorites().size());
        // Favorites are keyed by phrase id and group together, so id "1" in numbers stays
        // unstarred.
        assertFalse(favorites.hasFavorite("1", "numbers"));

        favorites.removeFavorite("1", "greetings");
        assertFalse(favorites.isFavorite(hello));
        assertTrue(favorites.getFavorites().isEmpty());
    }
}
