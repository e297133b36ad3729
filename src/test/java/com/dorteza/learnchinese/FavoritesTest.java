/*
 * Tests the favorites tab end to end: starring phrases, the newest-first order, editing and
 * deleting, delete-all with confirmation, drag reordering, and playback. launchWithFavorites stars
 * one phrase per group through the phrase screens and then opens the favorites tab. The other
 * helpers read the tab's RecyclerView and drive the toolbar menu directly. Each check against the
 * list is backed by a fresh FavoritesDatabase, so what is asserted is the stored state and not
 * only the adapter.
 */
package com.dorteza.learnchinese;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import static com.dorteza.learnchinese.PhraseListTest.openGroup;
import static com.dorteza.learnchinese.PhraseListTest.row;
import static com.dorteza.learnchinese.PhraseListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Stars the first phrase of each group in the phrase list, a second apart. */
    static MainActivity launchWithFavorites(String... groups) throws Exception {
        MainActivity activity = Device.launch().get();
        for (String group : groups) {
            // Gives each star a clock reading one second later than the one before. The
            // newest-first order checked below then has distinct times to go by.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // Stars row 0 of each group. For example, ("greetings", "numbers") stars Hello and
            // then One.
            row(openGroup(activity, group), 0).findViewById(R.id.favoriteButton).performClick();
        }
        Device.tab(activity, R.id.navigation_favorites);
        return activity;
    }

    static RecyclerView favorites(MainActivity activity) {
        // The favorites fragment is looked up by tag in the framework FragmentManager, not the
        // support one that Device.dialog searches. The list is the first child of its view.
        View container = activity.getFragmentManager().findFragmentByTag("favorites").getView();
        return (RecyclerView) ((android.view.ViewGroup) container).getChildAt(0);
    }

    static String rows(MainActivity activity) {
        return phraseTexts(favorites(activity));
    }

    /**
     * Joins only the rows currently laid out as children, separated by ", ". An empty list yields
     * "".
     */
    static String phraseTexts(RecyclerView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.append(i == 0 ? "" : ", ").append(text(list.getChildAt(i), R.id.phraseText));
        }
        return texts.toString();
    }

    static void select(MainActivity activity, int id) {
        // Calls onOptionsItemSelected with the toolbar's own item rather than tapping, then idles
        // so the resulting view updates are applied.
        activity.onOptionsItemSelected(Device.menu(activity).findItem(id));
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void starredPhrasesShowNewestFirstAndADeleteRemovesOne() throws Exception {
        MainActivity activity = launchWithFavorites("greetings", "numbers");
        // Numbers was starred last, so One comes before Hello.
        assertEquals("One, Hello", rows(activity));

        select(activity, R.id.action_edit_favorites_button);
        // Child 1 is Hello, the older star. Removing it must leave only One, both on screen and in
        // storage.
        favorites(activity).getChildAt(1).findViewById(R.id.deleteButton).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("One", rows(activity));
        assertEquals(1, new FavoritesDatabase(activity).getFavorites().size());
    }

    @Test
    public void theEmptyTextAndTheEditButtonsFollowTheFavorites() throws Exception {
        // With no groups passed, nothing is starred.
        MainActivity activity = launchWithFavorites();
        View empty = activity.findViewById(R.id.favoritesEmptyViewTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, favorites(activity).getVisibility());
        assertFalse(Device.menu(activity).findItem(R.id.action_edit_favorites_button).isVisible());

        activity = launchWithFavorites("greetings");
        assertEquals(View.GONE, activity.findViewById(R.id.favoritesEmptyViewTextView).getVisibility());
        assertTrue(Device.menu(activity).findItem(R.id.action_edit_favorites_button).isVisible());
        assertFalse(Device.menu(activity).findItem(R.id.action_edit_favorites_done_button).isVisible());

        // Edit mode shows a delete button on each row and swaps the edit item for the done item.
        select(activity, R.id.action_edit_favorites_button);
        View delete = favorites(activity).getChildAt(0).findViewById(R.id.deleteButton);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(Device.menu(activity).findItem(R.id.action_edit_favorites_done_button).isVisible());
        assertFalse(Device.menu(activity).findItem(R.id.action_edit_favorites_button).isVisible());

        select(activity, R.id.action_edit_favorites_done_button);
        // Leaving edit mode makes the delete button INVISIBLE, not GONE, and the assertion tells
        // the two apart.
        assertEquals(View.INVISIBLE, favorites(activity).getChildAt(0).findViewById(R.id.deleteButton).getVisibility());
        assertTrue(Device.menu(activity).findItem(R.id.action_edit_favorites_button).isVisible());
    }

    @Test
    public void deleteAllClearsEverythingOnlyAfterTheConfirmation() throws Exception {
        MainActivity activity = launchWithFavorites("greetings", "numbers");
        select(activity, R.id.action_edit_favorites_button);
        select(activity, R.id.action_edit_favorites_delete_all_button);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation must leave both stars in the database.
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, new FavoritesDatabase(activity).getFavorites().size());

        select(activity, R.id.action_edit_favorites_delete_all_button);
        // Only the positive button clears the stars. After idling, the empty text is shown again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(new FavoritesDatabase(activity).getFavorites().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoritesEmptyViewTextView).getVisibility());
    }

    @Test
    public void aDraggedRowKeepsItsPlaceAfterARestart() throws Exception {
        // Animals was starred last, so Dog leads the list.
        MainActivity activity = launchWithFavorites("greetings", "numbers", "animals");
        assertEquals("Dog, One, Hello", rows(activity));
        RecyclerView list = favorites(activity);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        // ItemTouchHelper attaches itself as an item decoration, here at index 1. Its private
        // mCallback field is read by reflection to drive a drag without touch events.
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(list.getItemDecorationAt(1));
        RecyclerView.ViewHolder first = list.getChildViewHolder(list.getChildAt(0));
        // makeFlag with ACTION_STATE_DRAG sets only drag directions, so the first row can be
        // dragged but not swiped.
        assertEquals(ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, 51),
                callback.getMovementFlags(list, first));

        // Moving position 0 onto position 1 turns "Dog, One, Hello" into "One, Dog, Hello".
        callback.onMove(list, first, list.getChildViewHolder(list.getChildAt(1)));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("One, Dog, Hello", rows(activity));

        // A new launch reads the order back from storage, which shows the drag was saved and not
        // only applied to the adapter.
        activity = Device.launch().get();
        Device.tab(activity, R.id.navigation_favorites);
        assertEquals("One, Dog, Hello", rows(activity));
    }

    @Test
    public void aStarIsKeptInTheDatabasesDirTheDeviceGivesTheApp() throws Exception {
        // As for a second user: /data/data/com.dorteza.learnchinese is not this app's data dir.
        Device.prepare();
        Path link = Paths.get("/data/data/com.dorteza.learnchinese");
        // The fixed path is repointed at an unrelated temp directory after prepare().
        // PhraseActivity is then built on its own with just the group extra.
        Files.delete(link);
        Files.createSymbolicLink(link, Files.createTempDirectory("another-user"));
        PhraseActivity activity = Robolectric.buildActivity(PhraseActivity.class,
                new Intent().putExtra("com.dorteza.learnchinese.GROUP", "greetings")).setup().get();
        row(activity, 0).findViewById(R.id.favoriteButton).performClick();
        // The star is read back through FavoritesDatabase on the same activity, with the fixed
        // path leading elsewhere.
        assertEquals("你好", new FavoritesDatabase(activity).getFavorites().get(0).getChinese());
    }

    @Test
    public void aSelectedRowPlaysAndRemovingItLeavesNoRowSelected() throws Exception {
        MainActivity activity = launchWithFavorites("greetings", "numbers");
        // Row 0 is One. Selecting it plays the default female clip for numbers phrase 1 and
        // expands the row.
        favorites(activity).getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Device.clip(activity, "sound/numbers_1_female.mp3"), Device.lastClip);
        assertEquals(View.VISIBLE, favorites(activity).getChildAt(0).findViewById(R.id.moreLayout).getVisibility());

        select(activity, R.id.action_edit_favorites_button);
        // Deleting the selected row leaves Hello at position 0, and Hello must not inherit the
        // expanded state.
        favorites(activity).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Hello", rows(activity));
        assertEquals(View.GONE, favorites(activity).getChildAt(0).findViewById(R.id.moreLayout).getVisibility());
    }
}
