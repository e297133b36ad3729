/*
 * Tests the search tab: which phrases match, the not-found text, state after recreation, and the
 * chosen language. search types a query into the SearchView and submits it. results then reports
 * either the listed phrase texts or the empty view's text with a "not found: " prefix. The tests
 * chain from search into playback and favorites, showing that search rows behave like the other
 * phrase rows.
 */
package com.dorteza.learnchinese;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.dorteza.learnchinese.PhraseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static MainActivity searchTab(ActivityController<MainActivity> controller) {
        Device.tab(controller.get(), R.id.navigation_search);
        return controller.get();
    }

    /** Types the query and submits it, as the keyboard does; returns the listed phrases. */
    static String search(MainActivity activity, String query) {
        ((SearchView) activity.findViewById(R.id.search)).setQuery(query, true);
        shadowOf(activity.getMainLooper()).idle();
        return results(activity);
    }

    static String results(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // The list is hidden when nothing matches, so the empty view's text is reported instead.
        if (list.getVisibility() != View.VISIBLE) {
            return "not found: " + text(activity.findViewById(R.id.emptyView), R.id.searchEmptyViewTextView);
        }
        return FavoritesTest.phraseTexts(list);
    }

    @Test
    public void aWordListsEveryPhraseThatHoldsItInEnglishOrChinese() throws Exception {
        MainActivity activity = searchTab(Device.launch());
        // "tea" matches inside words in the English text, giving Tea and Teacher. "茶" finds Tea
        // through the Chinese column.
        assertEquals("Tea, Teacher", search(activity, "tea"));
        assertEquals("Tea", search(activity, "茶"));

        RecyclerView list = activity.findViewById(R.id.list);
        list.getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The first result, Tea, plays the female clip for eating_out phrase 2.
        assertEquals(Device.clip(activity, "sound/eating_out_2_female.mp3"), Device.lastClip);
        list.getChildAt(0).findViewById(R.id.favoriteButton).performClick();

        // A star set from the search results appears on the favorites tab.
        Device.tab(activity, R.id.navigation_favorites);
        assertEquals("Tea", FavoritesTest.rows(activity));
    }

    @Test
    public void noMatchOrAnEmptyQueryShowsTheNotFoundText() throws Exception {
        MainActivity activity = searchTab(Device.launch());
        assertEquals("not found: Word or phrase not found", search(activity, "xylophone"));
        // A query that matches something is run first, so the blank query after it has to replace
        // shown results, not just keep an empty list.
        assertEquals("Hello", search(activity, "hello"));

        SearchFragment fragment = (SearchFragment) activity.getFragmentManager().findFragmentByTag("search");
        // A whitespace-only query, whether changed or submitted, ends in the not-found text.
        fragment.onQueryTextChange("   ");
        fragment.onQueryTextSubmit("   ");
        assertEquals("not found: Word or phrase not found", results(activity));
    }

    @Test
    public void theQueryAndItsResultsComeBackAfterARecreation() throws Exception {
        ActivityController<MainActivity> controller = Device.launch();
        search(searchTab(controller), "tea");
        // After recreation the SearchView gets its text back and the same two results are listed.
        controller.recreate();
        MainActivity activity = controller.get();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("tea", ((SearchView) activity.findViewById(R.id.search)).getQuery().toString());
        assertEquals("Tea, Teacher", results(activity));
    }

    @Test
    public void theSearchReadsTheChosenLanguagesColumn() throws Exception {
        ActivityController<MainActivity> controller = Device.launch();
        // The language is set before the search tab is opened. "tea" then finds nothing, while
        // "thé" matches and lists the French text.
        LanguageHelper.setSelectedLanguage(controller.get(), "fr");
        MainActivity activity = searchTab(controller);
        assertTrue(search(activity, "tea").startsWith("not found"));
        assertEquals("Thé", search(activity, "thé"));
    }
}
