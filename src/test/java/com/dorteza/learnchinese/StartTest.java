/*
 * Launches MainActivity under Robolectric to check the first screen and the bottom navigation. The
 * first test walks the phrase-group list on the phrases tab and compares each group's title with
 * LanguageHelper's localized name for that group's tag. The second selects each tab in turn, then
 * recreates the activity and checks that the chosen tab, its title and its fragment come back.
 */
package com.dorteza.learnchinese;

import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnThePhrasesTabWithEveryGroupTitled() throws Exception {
        MainActivity activity = Device.launch().get();

        assertEquals("Learn Chinese", activity.getTitle().toString());
        assertTrue(activity.getFragmentManager().findFragmentByTag("phrases") instanceof HomeFragment);
        // The list is reached from a known title view. Its parent is one group, and the
        // grandparent holds all 27 groups, each with its title TextView as first child and its key
        // as tag.
        ViewGroup groups = (ViewGroup) activity.findViewById(R.id.textViewGreetings).getParent().getParent();
        assertEquals(27, groups.getChildCount());
        for (int i = 0; i < groups.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) groups.getChildAt(i);
            String title = ((TextView) group.getChildAt(0)).getText().toString();
            // Every title must equal the localized name for its tag and be non-empty.
            assertEquals(LanguageHelper.getLocalizedGroupName(activity, group.getTag().toString()), title);
            assertFalse(title.isEmpty());
        }
        // With the English the app starts in, this group's title reads "Eating out".
        assertEquals("Eating out", ((TextView) activity.findViewById(R.id.textViewEatingOutRestaurants)).getText().toString());
    }

    @Test
    public void everyTabOpensItsScreenAndTheChosenTabSurvivesARecreation() throws Exception {
        ActivityController<MainActivity> controller = Device.launch();
        MainActivity activity = controller.get();
        // The four arrays line up by index: selecting tabs[i] must show a screens[i] fragment
        // under tags[i] and set the title to titles[i].
        String[] tags = {"phrases", "favorites", "search", "settings"};
        Class<?>[] screens = {HomeFragment.class, FavoritesFragment.class, SearchFragment.class, SettingsFragment.class};
        String[] titles = {"Learn Chinese", "Favorites", "Search", "Settings"};
        int[] tabs = {R.id.navigation_phrases, R.id.navigation_favorites, R.id.navigation_search, R.id.navigation_settings};
        for (int i = 0; i < tabs.length; i++) {
            Device.tab(activity, tabs[i]);
            assertTrue(screens[i].isInstance(activity.getFragmentManager().findFragmentByTag(tags[i])));
            assertEquals(titles[i], activity.getTitle().toString());
        }

        // Search is chosen before recreating, so the restored state differs from the phrases tab
        // the activity opens on.
        Device.tab(activity, R.id.navigation_search);
        // recreate replaces the activity with a new instance built from the old one's saved state.
        // That is why activity is fetched from the controller again.
        controller.recreate();
        activity = controller.get();
        assertEquals("Search", activity.getTitle().toString());
        // The selected navigation item and the search fragment must both survive the recreation,
        // not just the title.
        assertEquals(R.id.navigation_search, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(activity.getFragmentManager().findFragmentByTag("search") instanceof SearchFragment);
    }
}
