/*
 * Drives MainActivity under Robolectric to check that settings, the language dialog, the voice
 * menu switch and the menu items on each tab change what the app shows, stores and plays.
 * openLanguageDialog opens the dialog through the options menu. pick taps a row in it and turns
 * the restart intent the old activity fires into a new MainActivity, so a test can chain picks
 * from one restarted activity to the next. Several tests idle the main looper after a click,
 * because the effects they check only appear once queued work has run.
 */
package com.dorteza.learnchinese;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static com.dorteza.learnchinese.PhraseListTest.openGroup;
import static com.dorteza.learnchinese.PhraseListTest.row;
import static com.dorteza.learnchinese.PhraseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLanguageTest {

    /**
     * Opens the dialog as a user would, by passing the activity's language menu item to
     * onOptionsItemSelected, and then looks up the dialog fragment on the activity.
     */
    static LanguageSelectionFragment openLanguageDialog(MainActivity activity) {
        activity.onOptionsItemSelected(Device.menu(activity).findItem(R.id.action_language_button));
        return Device.dialog(activity, LanguageSelectionFragment.class);
    }

    /** Taps a language in the dialog; returns the restarted MainActivity, or null without a restart. */
    static MainActivity pick(MainActivity activity, String language) throws Exception {
        RecyclerView list = openLanguageDialog(activity).getView().findViewById(R.id.list);
        // Only rows attached as child views are searched, not every adapter item. If no row's
        // language text matches, nothing is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.language).equals(language)) {
                list.getChildAt(i).performClick();
            }
        }
        // Runs the work the click queued, so any restart has been requested before the next line
        // looks for it.
        shadowOf(activity.getMainLooper()).idle();
        // Takes the next intent the old activity started. Null here means the pick started
        // nothing.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // setup() takes the new activity through create, start and resume, so its views and menu
        // are ready for the next pick or check.
        return restart == null ? null : Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void fontSizeAndAutoPlaySettingsTakeEffectOnNewRows() throws Exception {
        MainActivity activity = Device.launch().get();
        Device.tab(activity, R.id.navigation_settings);
        // The settings screen is a framework PreferenceFragment found by its tag. The next two
        // lines set font size to large and switch auto-play off through its preference objects.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings");
        ((ListPreference) settings.findPreference("font_size")).setValue("large");
        ((SwitchPreference) settings.findPreference("auto_play")).setChecked(false);
        // The test returns to the phrases tab first, and rows opened after this are expected to
        // use both new values.
        Device.tab(activity, R.id.navigation_phrases);

        PhraseActivity phrases = openGroup(activity, "greetings");
        TextView text = row(phrases, 0).findViewById(R.id.phraseText);
        // The size is compared in pixels against the large dimension, with a 0.01 tolerance for
        // float rounding.
        assertEquals(activity.getResources().getDimension(R.dimen.font_size_large), text.getTextSize(), 0.01);
        row(phrases, 0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // With auto-play off, tapping a row is expected to leave Device.lastClip null, even after
        // queued work has run.
        assertNull(Device.lastClip);

        ((ListPreference) settings.findPreference("font_size")).setValue("small");
        // The group is opened again so freshly built rows read the new small size. The settings
        // fragment kept from before is reused to change the value, even though another tab is now
        // shown.
        text = row(openGroup(activity, "greetings"), 0).findViewById(R.id.phraseText);
        assertEquals(activity.getResources().getDimension(R.dimen.font_size_small), text.getTextSize(), 0.01);
    }

    @Test
    public void pickingALanguageStoresItAndRestartsWithPhrasesInIt() throws Exception {
        MainActivity activity = Device.launch().get();
        LanguageSelectionFragment dialog = openLanguageDialog(activity);
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        assertEquals(23, list.getAdapter().getItemCount());
        // The dialog's title must read in English, the language the activity launched with.
        assertEquals("Select language", text(dialog.getView(), R.id.textViewSelectLanguageTitle));
        // For the language selected at launch, the first row shows its tick and the second row's
        // tick stays INVISIBLE.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.tick).getVisibility());
        assertEquals(android.view.View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tick).getVisibility());

        // Picking French must start a new MainActivity, finish the old one and store "fr". The
        // first greeting then reads in French.
        MainActivity french = pick(activity, "Français");
        assertTrue(activity.isFinishing());
        assertEquals("fr", LanguageHelper.getSelectedLanguage(french));
        assertEquals("Bonjour", text(row(openGroup(french, "greetings"), 0), R.id.phraseText));

        // Picking again from the restarted activity checks that a second change also restarts the
        // app and reloads the phrases.
        MainActivity german = pick(french, "Deutsch");
        assertEquals("Hallo", text(row(openGroup(german, "greetings"), 0), R.id.phraseText));
    }

    @Test
    public void theMainMenusVoiceSwitchFlipsTheVoiceForThePhraseList() throws Exception {
        MainActivity activity = Device.launch().get();
        Device.tab(activity, R.id.navigation_search);
        // The item is selected on the search tab, where the voice item is visible according to
        // eachTabShowsItsOwnMenuItems.
        activity.onOptionsItemSelected(Device.menu(activity).findItem(R.id.action_change_sound_button));

        // The empty default makes a missing key fail the check. One selection is expected to store
        // "male".
        assertEquals("male", PreferenceManager.getDefaultSharedPreferences(activity).getString("com.dorteza.learnchinese.SOUND_TYPE", ""));
        // The icon is checked by the resource id the drawable was created from, which must be the
        // man drawable after the switch.
        assertEquals(R.drawable.ic_man, shadowOf(Device.menu(activity).findItem(R.id.action_change_sound_button).getIcon()).getCreatedFromResId());
        Device.tab(activity, R.id.navigation_phrases);
        PhraseActivity phrases = openGroup(activity, "greetings");
        row(phrases, 0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Tapping the first greeting after the switch must play that phrase's male clip.
        assertEquals(Device.clip(activity, "sound/greetings_1_male.mp3"), Device.lastClip);
    }

    @Test
    public void theDefaultLanguageIsTheDevicesWhenSupportedElseEnglish() throws Exception {
        // Locale.setDefault changes the default for the whole JVM, so the original is saved and
        // restored in finally for the tests that follow.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("de"));
            assertEquals("de", LanguageHelper.getSelectedLanguage(Device.launch().get()));
            // The first launch stored "de". Switching the device to English afterwards must not
            // change it, so once a language is stored it wins over the device locale.
            Locale.setDefault(Locale.ENGLISH);
            assertEquals("de", LanguageHelper.getSelectedLanguage(Device.launch().get()));

            MainActivity activity = Device.launch().get();
            // Clearing the default shared preferences drops the stored choice, so the next launch
            // derives the language from the device again. This launch serves only to reach the
            // preferences.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
            Locale.setDefault(new Locale("eo"));
            // A device language the app does not support falls back to English.
            assertEquals("en", LanguageHelper.getSelectedLanguage(Device.launch().get()));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void pickingTheCurrentLanguageOrCloseDismissesWithoutARestart() throws Exception {
        MainActivity activity = Device.launch().get();
        // English is the current language here, so picking it must return null, leave the activity
        // running and still dismiss the dialog.
        assertNull(pick(activity, "English"));
        assertFalse(activity.isFinishing());
        assertNull(Device.dialog(activity, LanguageSelectionFragment.class));

        // Reopens the dialog and closes it with its close button instead of picking a row. The
        // looper is then idled so the dismissal has taken effect before the check.
        openLanguageDialog(activity).getView().findViewById(R.id.closeLanguageSelection).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(Device.dialog(activity, LanguageSelectionFragment.class));
        // Closing must leave the stored language unchanged.
        assertEquals("en", LanguageHelper.getSelectedLanguage(activity));
    }

    @Test
    public void eachTabShowsItsOwnMenuItems() throws Exception {
        MainActivity activity = FavoritesTest.launchWithFavorites("greetings");
        // The menu is fetched once and reused, so each tab change must update visibility on this
        // same Menu.
        Menu menu = Device.menu(activity);
        int[] tabs = {R.id.navigation_phrases, R.id.navigation_favorites, R.id.navigation_search, R.id.navigation_settings};
        // Each row of shown belongs to the tab at the same index in tabs, and its columns are
        // language, voice and edit-favorites. For example, i = 1 is the favorites tab, which
        // expects the language item hidden and both voice and edit shown.
        boolean[][] shown = {{true, false, false}, {false, true, true}, {false, true, false}, {false, false, false}};
        for (int i = 0; i < tabs.length; i++) {
            Device.tab(activity, tabs[i]);
            assertEquals(shown[i][0], menu.findItem(R.id.action_language_button).isVisible());
            assertEquals(shown[i][1], menu.findItem(R.id.action_change_sound_button).isVisible());
            assertEquals(shown[i][2], menu.findItem(R.id.action_edit_favorites_button).isVisible());
            // The done item must stay hidden on every tab, since this test never starts editing.
            assertFalse(menu.findItem(R.id.action_edit_favorites_done_button).isVisible());
        }
    }
}
