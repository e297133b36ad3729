/*
 * Shows a search box and a list of phrases whose Chinese or selected-language text contains the
 * query, and plays recorded pronunciations of the selected phrase. onQueryTextChange only stores
 * the trimmed text, and onQueryTextSubmit runs the search through loadPhrases, refilling the
 * shared results list that the adapter displays. A single MediaPlayer serves both normal and slow
 * playback. The soundPlaying and slowPlaying flags, together with the two remembered buttons,
 * decide whether a tap starts playback or stops it. The query survives recreation through the
 * saved instance state.
 */
package com.dorteza.learnchinese;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class SearchFragment extends Fragment implements MediaPlayer.OnCompletionListener, SearchView.OnQueryTextListener, PhraseListener {
    /**
     * The adapter is given this same list, so loadPhrases clears and refills it in place and a
     * notifyDataSetChanged shows the new rows.
     */
    private ArrayList<Phrase> results = new ArrayList<>();
    private SearchResultsAdapter adapter = null;
    private String query = "";
    private SearchView searchView = null;
    private ActionCallback listener;
    private Phrase selectedPhrase = null;
    /**
     * Created once per fragment instance and released in onDestroy. Each playback resets it before
     * a new data source is set.
     */
    private final MediaPlayer player = new MediaPlayer();
    private int columnCount = 1;
    /**
     * The slow and normal buttons that last started playback. They are kept so their icons can be
     * switched back when playback stops or fails.
     */
    public ImageButton slowButton = null;
    public ImageButton soundButton = null;
    private LinearLayout container = null;
    private View list = null;
    private View emptyView = null;
    private boolean soundPlaying = false;
    private boolean slowPlaying = false;

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The restored query is the trimmed text from the last onQueryTextChange call.
            query = savedInstanceState.getString("query");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (LinearLayout) inflater.inflate(R.layout.fragment_search_container, container, false);

        // Set the adapter
        list = this.container.findViewById(R.id.list);
        emptyView = this.container.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        TextView textView = emptyView.findViewById(R.id.searchEmptyViewTextView);
        textView.setText(LanguageHelper.getLocalizedString(getActivity(), R.string.word_or_phrase_not_found));
        loadPhrases();
        if (this.list instanceof RecyclerView) {
            Context context = this.list.getContext();
            RecyclerView recyclerView = (RecyclerView) this.list;
            // With the default columnCount of 1, a single-column linear list is used.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            adapter = new SearchResultsAdapter(getActivity(), results, this);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            adapter.notifyDataSetChanged();
        }

        searchView = this.container.findViewById(R.id.search);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(LanguageHelper.getLocalizedString(getActivity(), R.string.search_hint));
            // Passing false puts the restored text into the box without submitting it, so no
            // onQueryTextSubmit runs here.
            if (query != null && query.length() > 0) {
                searchView.setQuery(query, false);
            }
            searchView.clearFocus();
        }

        if (query.length() > 0)
            loadPhrases();

        player.setOnCompletionListener(this);

        return this.container;
    }

    /**
     * Stops any current playback and restores both icons, then marks the tapped button with the
     * pause icon and plays the slow recording. For example, pronunciation file "abc" with the
     * preference set to "male" opens "slowsound/abc_male.mp3". Any preference value other than
     * "female" selects the male file.
     */
    private void startSlowSound(View view) {
        soundPlaying = false;
        slowPlaying = true;

        if (player.isPlaying()) {
            player.stop();
            if (slowButton != null)
                slowButton.setImageResource(R.drawable.ic_snail_black_24dp);
            if (soundButton != null)
                soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
        }

        if (view instanceof ImageButton) {
            slowButton = (ImageButton) view;
            slowButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }

        try {
            // reset returns the player to its idle state, the only state in which MediaPlayer
            // accepts setDataSource. This holds even after a stop or a completed playback.
            player.reset();

            String pronunciationFile = selectedPhrase.getPronunciationFile();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String gender = preferences.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");
            if (gender.equals("female"))
                pronunciationFile += "_female";
            else
                pronunciationFile += "_male";

            AssetFileDescriptor afd = getActivity().getAssets().openFd("slowsound/" + pronunciationFile + ".mp3");

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            player.prepare();
            player.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            resetButtons();
        } catch (IOException ex) {
            ex.printStackTrace();
            resetButtons();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActionCallback. Attaching to any other context fails at
        // once with a RuntimeException.
        if (context instanceof ActionCallback) {
            listener = (ActionCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ActionCallback");
        }
    }

    /**
     * An empty query leaves results empty without running a search. The PhraseDatabase constructor
     * still runs, and with it the asset check.
     */
    private void loadPhrases() {
        results.clear();
        PhraseDatabase phraseDatabase = new PhraseDatabase(getActivity());
        ArrayList<Phrase> phrases = query.isEmpty() ? null :
                phraseDatabase.searchPhrases(getActivity(), query);
        if (phrases != null) {
            for (int i = 0; i < phrases.size(); ++i)
                results.add(phrases.get(i));
        }
    }

    private void resetButtons() {
        if (slowButton != null)
            slowButton.setImageResource(R.drawable.ic_snail_black_24dp);
        if (soundButton != null)
            soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
        soundPlaying = false;
        slowPlaying = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        resetButtons();
    }

    @Override
    public void onPhraseSelected(Phrase phrase, View view) {
        // Keeps at most one phrase marked as selected across the current results.
        for (Phrase result : results) {
            result.setSelected(false);
        }
        phrase.setSelected(true);
        selectedPhrase = phrase;

        adapter.notifyDataSetChanged();

        // When the last row is selected, it is scrolled fully into view. The scroll is posted so
        // that it runs after the layout that notifyDataSetChanged triggers.
        if (selectedPhrase == results.get(results.size() - 1))
            list.post(new Runnable() {
                public void run() {
                    ((RecyclerView) list).scrollToPosition(results.size() - 1);
                }
            });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("query", query);
    }

    // Runs the search when the query is submitted
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The argument is not read. The search uses the trimmed query stored by onQueryTextChange.
        loadPhrases();

        if (results.isEmpty()) {
            list.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        searchView.clearFocus();

        return true;
    }

    // Stores the query text as it changes
    @Override
    public boolean onQueryTextChange(String query) {
        // Trimming means that, for example, "  tea " is stored and later searched as "tea".
        this.query = query.trim();
        return true;
    }

    @Override
    public void playSoundButtonTapped(View view) {
        if (soundPlaying) {
            if (player.isPlaying())
                player.stop();
            resetButtons();
        } else
            playSound(view);
    }

    @Override
    public void playSlowSoundButtonTapped(View view) {
        if (slowPlaying) {
            if (player.isPlaying())
                player.stop();
            resetButtons();
        } else
            startSlowSound(view);
    }

    /**
     * Same flow as startSlowSound, but reads from the "sound/" asset folder and marks the normal
     * button.
     */
    @Override
    public void playSound(View view) {
        soundPlaying = true;
        slowPlaying = false;

        if (player.isPlaying()) {
            player.stop();
            if (slowButton != null)
                slowButton.setImageResource(R.drawable.ic_snail_black_24dp);
            if (soundButton != null)
                soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
        }

        if (view instanceof ImageButton) {
            soundButton = (ImageButton) view;
            soundButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }

        try {
            player.reset();

            String pronunciationFile = selectedPhrase.getPronunciationFile();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String gender = preferences.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");
            if (gender.equals("female"))
                pronunciationFile += "_female";
            else
                pronunciationFile += "_male";

            AssetFileDescriptor afd = getActivity().getAssets().openFd("sound/" + pronunciationFile + ".mp3");

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            player.prepare();
            player.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            resetButtons();
        } catch (IOException ex) {
            ex.printStackTrace();
            resetButtons();
        }
    }
}
