/*
 * Shows the saved favorite phrases in a RecyclerView, or an empty-state view when there are none,
 * and plays the selected phrase's normal or slow pronunciation. The favorites list is loaded from
 * FavoritesDatabase and shared by reference with FavoritesAdapter, so each change here is followed
 * by a notify call. Drag-and-drop reorders the list in memory and swaps the stored timestamps, so
 * the order survives a reload. One MediaPlayer serves both speeds; the soundPlaying and
 * slowSoundPlaying flags plus the remembered buttons decide whether a tap starts or stops
 * playback. The host activity must implement ActionCallback, which hears when the empty view shows
 * or hides.
 */
package com.dorteza.learnchinese;

import android.app.Fragment;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ActionCallback}
 * interface.
 */
public class FavoritesFragment extends Fragment
    implements MediaPlayer.OnCompletionListener, FavoriteRemovalListener, PhraseListener {

  // Customize parameters
  private int columnCount = 1;

  /**
   * Handed by reference to the adapter in onCreateView. loadFavorites refills it in place rather
   * than replacing it, so the adapter keeps seeing the same list.
   */
  private ArrayList<Phrase> favorites = new ArrayList<Phrase>();
  /**
   * The phrase whose pronunciation the play methods load. It is set by onPhraseSelected and
   * cleared when that exact object is removed.
   */
  private Phrase selectedItem = null;
  private ActionCallback listener;
  /**
   * A single player shared by normal and slow playback; starting one speed stops the other. It is
   * created with the fragment and released in onDestroy.
   */
  private final MediaPlayer mediaPlayer = new MediaPlayer();

  /**
   * Buttons that last started playback, remembered so their icons can go from pause back to idle
   * when playback ends, fails or switches speed.
   */
  public ImageButton slowSoundButton = null;
  public ImageButton soundButton = null;

  private FavoritesAdapter adapter = null;

  // Container view for the overall screen
  private LinearLayout container = null;
  // Contains the recycler view and empty view
  private View recyclerView = null;
  private View emptyView = null;

  /**
   * At most one of these flags is true. A tap on the button whose flag is set stops playback
   * instead of restarting it.
   */
  private boolean soundPlaying = false;
  private boolean slowSoundPlaying = false;

  /**
   * Mandatory empty constructor for the fragment manager to instantiate the
   * fragment (e.g. upon screen orientation changes).
   */
  public FavoritesFragment() {
  }

  static public FavoritesFragment newInstance() {
    return new FavoritesFragment();
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // A natural end of playback restores the icons and flags, so the next tap starts playback
    // again.
    resetPlaybackState();
  }

  @Override
  public void playSoundButtonTapped(View v) {
    // When the flag is set, the tap acts as stop. The player is stopped only if it is still
    // playing, then icons and flags are reset.
    if (soundPlaying) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }

      resetPlaybackState();
    } else {
      playSound(v);
    }
  }

  @Override
  public void playSlowSoundButtonTapped(View v) {
    if (slowSoundPlaying) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }

      resetPlaybackState();
    } else {
      playSlowSound(v);
    }
  }

  @Override
  public void playSound(View c) {
    soundPlaying = true;
    slowSoundPlaying = false;

    if (mediaPlayer.isPlaying()) {
      mediaPlayer.stop();

      if (slowSoundButton != null) {
        slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
      }

      if (soundButton != null) {
        soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
      }
    }

    if (c instanceof ImageButton) {
      soundButton = ((ImageButton) c);
      soundButton.setImageResource(R.drawable.ic_pause_black_24dp);
    }

    try {
      // reset returns the player to idle, whatever it held before, so a new data source can be
      // set.
      mediaPlayer.reset();

      String pronunciationFile = selectedItem.getPronunciationFile();
      // The SOUND_TYPE preference picks the voice suffix, and any value other than female gives
      // _male. Example: pronunciation file hello with the default preference opens
      // sound/hello_female.mp3.
      String selectedSoundType = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                     .getString("com.dorteza.learnchinese.SOUND_TYPE", "female");
      if (selectedSoundType.equals("female")) {
        pronunciationFile = pronunciationFile + "_female";
      } else {
        pronunciationFile = pronunciationFile + "_male";
      }

      AssetFileDescriptor afd = getActivity().getAssets().openFd("sound/" + pronunciationFile + ".mp3");

      // The descriptor gives an offset and length into the packaged asset. It is closed once
      // setDataSource has taken it, and prepare then loads synchronously before start.
      mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      mediaPlayer.prepare();
      mediaPlayer.start();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      resetPlaybackState();
    } catch (IOException e) {
      e.printStackTrace();
      resetPlaybackState();
    }
  }

  /**
   * Mirrors playSound but reads from slowsound/ and tracks slowSoundButton and slowSoundPlaying.
   * It is reached through playSlowSoundButtonTapped.
   */
  private void playSlowSound(View c) {
    soundPlaying = false;
    slowSoundPlaying = true;

    if (mediaPlayer.isPlaying()) {
      mediaPlayer.stop();
      if (slowSoundButton != null) {
        slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
      }

      if (soundButton != null) {
        soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
      }
    }

    if (c instanceof ImageButton) {
      slowSoundButton = ((ImageButton) c);
      slowSoundButton.setImageResource(R.drawable.ic_pause_black_24dp);
    }

    try {
      mediaPlayer.reset();

      String pronunciationFile = selectedItem.getPronunciationFile();
      String selectedSoundType = PreferenceManager.getDefaultSharedPreferences(getActivity())
                                     .getString("com.dorteza.learnchinese.SOUND_TYPE", "female");
      if (selectedSoundType.equals("female")) {
        pronunciationFile = pronunciationFile + "_female";
      } else {
        pronunciationFile = pronunciationFile + "_male";
      }

      AssetFileDescriptor afd = getActivity().getAssets().openFd("slowsound/" + pronunciationFile + ".mp3");

      mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      afd.close();
      mediaPlayer.prepare();
      mediaPlayer.start();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      resetPlaybackState();
    } catch (IOException e) {
      e.printStackTrace();
      resetPlaybackState();
    }
  }

  /**
   * Returns both remembered buttons to their idle icons and clears both flags. It does not touch
   * the player itself.
   */
  private void resetPlaybackState() {
    if (slowSoundButton != null) {
      slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
    }

    if (soundButton != null) {
      soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
    }

    soundPlaying = false;
    slowSoundPlaying = false;
  }

  /**
   * The empty view shows only when the list is empty. onEmptyViewHidden is not sent while delete
   * buttons are visible.
   */
  private void updateVisibility() {
    // With no favorites, the list is hidden and the empty view shown, and the listener is told
    // every time this runs.
    if (favorites.isEmpty()) {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);

      if (null != listener) {
        listener.onEmptyViewShown();
      }
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);

      if (!adapter.isDeleteButtonsVisible()) {
        if (null != listener) {
          listener.onEmptyViewHidden();
        }
      }
    }
  }

  /**
   * Refills the shared list in place with the stored favorites, newest first, so the adapter's
   * reference stays valid. Callers notify the adapter themselves.
   */
  private void loadFavorites() {
    favorites.clear();
    ArrayList<Phrase> phrases = new FavoritesDatabase(getActivity()).getFavorites();
    for (int i = 0; i < phrases.size(); i++) {
      favorites.add(phrases.get(i));
    }
  }

  @Override
  public void onFavoriteRemoved(Phrase phrase) {
    // Removes the first element equal to phrase. Only the in-memory list and views change here; no
    // database call is made.
    favorites.remove(phrase);

    // This is an identity comparison: the selection clears only when the removed object is the one
    // selected, so playback cannot load a removed phrase.
    if (selectedItem == phrase) {
      selectedItem = null;
    }

    adapter.notifyDataSetChanged();

    updateVisibility();
  }

  /**
   * Every flag is cleared before the new one is set, so at most one phrase in favorites is marked
   * selected.
   */
  @Override
  public void onPhraseSelected(Phrase selectedPhrase, View view) {
    // only one can be selected at a time
    for (Phrase phrase : favorites) {
      phrase.setSelected(false);
    }

    selectedPhrase.setSelected(true);
    selectedItem = selectedPhrase;

    adapter.notifyDataSetChanged();

    // When the last row is picked, the scroll is posted so it runs after the relayout that
    // notifyDataSetChanged triggers, bringing that row into view.
    if (selectedItem == favorites.get(favorites.size() - 1)) {
      recyclerView.post(new Runnable() {
        @Override
        public void run() {
          ((RecyclerView) recyclerView).scrollToPosition(favorites.size() - 1);
        }
      });
    }
  }

  public void setAllSelected(boolean enabled) {
    adapter.setDeleteButtonsVisible(enabled);
  }

  /**
   * Deletes every stored favorite, then reloads, which leaves the shared list empty so
   * updateVisibility shows the empty view.
   */
  public void resetFavorites() {
    FavoritesDatabase db = new FavoritesDatabase(getActivity());
    db.clearFavorites();
    loadFavorites();

    // Clearing favorites also hides the delete buttons
    adapter.setDeleteButtonsVisible(false);
    adapter.notifyDataSetChanged();

    updateVisibility();
  }

  public boolean hasNoFavorites() {
    return favorites.isEmpty();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement ActionCallback; any other host fails at attach.
    if (context instanceof ActionCallback) {
      listener = (ActionCallback) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement ActionCallback");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The completion callback is registered once for the fragment's life and fires for both
    // speeds.
    mediaPlayer.setOnCompletionListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The player is final and never recreated, so it cannot play after this release.
    mediaPlayer.release();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Container for the recycler view and favorites empty view
    this.container = new LinearLayout(getActivity());
    this.container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                 LinearLayout.LayoutParams.MATCH_PARENT));
    this.container.setOrientation(LinearLayout.HORIZONTAL);

    // Loaded before the adapter is built, so the adapter starts with the current rows.
    loadFavorites();

    // Favorites recycler view
    emptyView = inflater.inflate(R.layout.fragment_favorites_empty_view, container, false);
    recyclerView = inflater.inflate(R.layout.fragment_favorites_list, container, false);

    // Set the adapter
    if (recyclerView instanceof RecyclerView) {
      Context context = recyclerView.getContext();
      RecyclerView recycler_view = (RecyclerView) recyclerView;
      if (columnCount <= 1) {
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
      } else {
        recycler_view.setLayoutManager(new GridLayoutManager(context, columnCount));
      }
      // The fragment fills both listener parameters; it implements FavoriteRemovalListener and
      // PhraseListener, whose callbacks are defined above.
      adapter = new FavoritesAdapter(getActivity(), favorites, this, this);
      recycler_view.setAdapter(adapter);

      recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

      adapter.notifyDataSetChanged();

      ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
          // Drag is allowed in all four directions. No swipe flags are set, so swiping never
          // starts.
          int dragFlags = ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
              ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
          return dragFlags;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

          // Each move writes to the database at once: the two phrases' timestamps are swapped
          // before the list swap, so the new order persists even if the drag continues.
          FavoritesDatabase db = new FavoritesDatabase(getActivity());
          Phrase phrase1 = favorites.get(viewHolder.getAdapterPosition());
          Phrase phrase2 = favorites.get(target.getAdapterPosition());

          db.swapTimestamps(phrase1, phrase2);

          // Adapter positions do not change until notifyItemMoved, so the same two indices serve
          // for the list swap and the notify.
          Collections.swap(favorites, viewHolder.getAdapterPosition(), target.getAdapterPosition());

          adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

          return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
          // Swiping is not used
        }
      };

      ItemTouchHelper helper = new ItemTouchHelper(callback);
      helper.attachToRecyclerView(recycler_view);
    }

    ((TextView) emptyView.findViewById(R.id.favoritesEmptyViewTextView))
        .setText(LanguageHelper.getLocalizedString(getActivity(), R.string.tap_the_star_icon_next_to_a_word_or_phrase_to_save_it_to_favorites));

    // Both views are added here, and updateVisibility then hides whichever does not match the
    // list's emptiness.
    this.container.addView(recyclerView);
    this.container.addView(emptyView);

    updateVisibility();

    return this.container;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

}
