/*
 * Shows the favourite phrases in a RecyclerView, one row per Phrase in the list passed in, with
 * buttons for normal and slow playback and a delete button that unmarks a favourite.
 * onCreateViewHolder inflates a row, and its FavoriteViewHolder sizes the text from the font_size
 * preference. onBindViewHolder hands off to bindRow, which fills the texts, draws the selected or
 * plain state and attaches new click listeners. Playback and selection go to the PhraseListener,
 * and removals go to the FavoriteRemovalListener. Two pieces of state carry across binds: the
 * phrase last auto-played and whether delete buttons show.
 */
package com.dorteza.learnchinese;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * The constructor stores the list reference as given, and getItemCount and bindRow read it
     * live, so any change to it must be followed by a notify call.
     */
    private final ArrayList<Phrase> phrases;
    private final PhraseListener soundPlayer;
    /**
     * Phrase that has already auto-played while selected. bindRow compares it by reference, so
     * rebinding the same selected row, for example after scrolling, does not play it again.
     */
    private Phrase selectedPhrase = null;
    private final FavoriteRemovalListener favoriteListener;
    /**
     * Shared by every row and read only in bindRow.
     */
    private boolean deleteButtonsVisible = false;

    public FavoritesAdapter(Activity activity, ArrayList<Phrase> phrases, FavoriteRemovalListener favoriteListener, PhraseListener soundPlayer) {
        this.phrases = phrases;
        this.favoriteListener = favoriteListener;
        this.soundPlayer = soundPlayer;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }

    /**
     * Text size is set once here, so a changed font_size preference shows only in holders created
     * afterwards; recycled holders keep their old size.
     */
    public class FavoriteViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public TextView phraseText;
        public TextView translationText;
        public TextView pinyinText;

        public Phrase phrase;
        public ImageButton deleteButton;
        public ImageButton slowSoundButton;
        public ImageButton soundButton;
        public LinearLayout rowLayout;
        public LinearLayout moreLayout;
        public FavoriteViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            phraseText = (TextView)rowView.findViewById(R.id.phraseText);
            translationText = (TextView)rowView.findViewById(R.id.translationText);
            pinyinText = (TextView)rowView.findViewById(R.id.pinyinText);
            deleteButton = (ImageButton)rowView.findViewById(R.id.deleteButton);
            slowSoundButton = (ImageButton)rowView.findViewById(R.id.slowSoundButton);
            soundButton = (ImageButton)rowView.findViewById(R.id.soundButton);
            rowLayout = (LinearLayout)rowView.findViewById(R.id.rowLayout);
            moreLayout = (LinearLayout)rowView.findViewById(R.id.moreLayout);

            //Set font size based on preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Any value other than small, large or extra_large reaches the default label, which
            // falls through into the normal case.
            String fontSize = prefs.getString("font_size", "normal");
            float fontInPixels;
            switch(fontSize) {
                case "small":
                    fontInPixels = activity.getResources().getDimension(R.dimen.font_size_small);
                    break;
                case "large":
                    fontInPixels = activity.getResources().getDimension(R.dimen.font_size_large);
                    break;
                case "extra_large":
                    fontInPixels = activity.getResources().getDimension(R.dimen.font_size_extra_large);
                    break;
                default:
                case "normal":
                    fontInPixels = activity.getResources().getDimension(R.dimen.font_size_normal);
                    break;
            }
            // getDimension already returns pixels scaled for the screen, hence COMPLEX_UNIT_PX.
            phraseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInPixels);
            translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInPixels);
            pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInPixels);
        }
        @Override
        public String toString() {
            return super.toString() + " '" + phraseText.getText() + "'";
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((FavoriteViewHolder)holder, position);
    }

    /**
     * Runs on every bind, including binds of recycled holders, so every view state and listener is
     * set again here. A branch that skipped one would leave the previous phrase's state in the
     * row.
     */
    public void bindRow(final FavoriteViewHolder holder, int position) {
        holder.phrase = phrases.get(position);
        // phraseText shows the translation in the stored language, and translationText shows the
        // Chinese text.
        holder.phraseText.setText(holder.phrase.getTranslation(LanguageHelper.getSelectedLanguage(activity)));
        holder.translationText.setText(holder.phrase.getChinese());
        holder.pinyinText.setText(holder.phrase.getPronunciation());

        // Trace: phrase A turns selected and binds while selectedPhrase is null, so A is recorded
        // and plays once if auto_play is on or unset. A later rebind of A finds selectedPhrase ==
        // A and stays quiet. When A binds unselected, the record is cleared, so the next selection
        // plays again.
        if(holder.phrase.isSelected()) {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(activity, R.color.rowHighlight));
            holder.moreLayout.setVisibility(View.VISIBLE);

            holder.slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
            holder.soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);

            //Autoplay once if setting is on and we have just selected the phrase
            if(selectedPhrase != holder.phrase) {
                selectedPhrase = holder.phrase;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                if (prefs.getBoolean("auto_play", true))
                    soundPlayer.playSound(holder.soundButton);
            }
        } else {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(activity, R.color.rowDefault));
            holder.moreLayout.setVisibility(View.GONE);
            holder.slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
            holder.soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            if(selectedPhrase == holder.phrase)
                selectedPhrase = null;
        }

        // The listener reads holder.phrase at tap time, which is whichever phrase the holder was
        // last bound to.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                holder.phrase.setFavorite(activity, false); //Unmark as favorite
                // The listener is notified with the phrase only after setFavorite has unmarked it.
                favoriteListener.onFavoriteRemoved(holder.phrase);
            }
        });

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when the mode toggles.
        if(deleteButtonsVisible)
            holder.deleteButton.setVisibility(View.VISIBLE);
        else
            holder.deleteButton.setVisibility(View.INVISIBLE);

        holder.soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                soundPlayer.playSoundButtonTapped(view);
            }
        });

        holder.slowSoundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                soundPlayer.playSlowSoundButtonTapped(view);
            }
        });

        // Clearing selectedPhrase before passing the tap on means that if the listener marks the
        // phrase selected and rebinds, bindRow treats it as new and auto-plays, even if it was
        // already selected.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(soundPlayer != null) {
                    selectedPhrase = null;
                    soundPlayer.onPhraseSelected(holder.phrase, holder.soundButton); //To force to play
                }
            }
        });

    }

    /**
     * notifyDataSetChanged rebinds all rows, because each row reads the flag only in bindRow.
     */
    public void setDeleteButtonsVisible(boolean state) {
        deleteButtonsVisible = state;
        notifyDataSetChanged();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_favorites_item, parent, false);
        return new FavoriteViewHolder(view);
    }

    public boolean isDeleteButtonsVisible() {
        return deleteButtonsVisible;
    }
}
