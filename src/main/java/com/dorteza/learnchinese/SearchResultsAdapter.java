/*
 * Shows search results in a RecyclerView, one row per Phrase in the given List, with playback
 * buttons and a favourite star that toggles the stored state. onCreateViewHolder inflates
 * fragment_search_result_row, and SearchResultViewHolder sizes its text from the font_size
 * preference. onBindViewHolder casts to that holder, and bindRow sets texts, selection styling,
 * the star and listeners on every bind. Sound playback and selection are handed to the
 * PhraseListener. selectedPhrase carries across binds so a selected result auto-plays only once
 * until it is deselected or tapped again.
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

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    /**
     * Stored by reference, and size and items are read from it live, so changes to it must be
     * followed by a notify call.
     */
    private final List<Phrase> phrases;
    private final PhraseListener soundPlayer;
    /**
     * Identity of the result that has already auto-played, compared with != rather than equals.
     */
    private Phrase selectedPhrase = null;

    public SearchResultsAdapter(Activity activity, List<Phrase> phrases, PhraseListener soundPlayer) {
        this.phrases = phrases;
        this.soundPlayer = soundPlayer;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }

    /**
     * Child views are looked up once per inflated row and reused for every later bind of this
     * holder.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public TextView phraseText;
        public TextView translationText;
        public TextView pinyinText;

        public Phrase phrase;
        public ImageButton favoriteButton;
        public ImageButton slowSoundButton;
        public ImageButton soundButton;
        public LinearLayout rowLayout;
        public LinearLayout moreLayout;
        public SearchResultViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            phraseText = (TextView)rowView.findViewById(R.id.phraseText);
            translationText = (TextView)rowView.findViewById(R.id.translationText);
            pinyinText = (TextView)rowView.findViewById(R.id.pinyinText);
            favoriteButton = (ImageButton)rowView.findViewById(R.id.favoriteButton);
            slowSoundButton = (ImageButton)rowView.findViewById(R.id.slowSoundButton);
            soundButton = (ImageButton)rowView.findViewById(R.id.soundButton);
            rowLayout = (LinearLayout)rowView.findViewById(R.id.rowLayout);
            moreLayout = (LinearLayout)rowView.findViewById(R.id.moreLayout);

            //Set font size based on preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // A missing or unrecognised value reaches the normal size through the default label.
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
            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX. Recycled
            // holders keep the size from when they were created.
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
        // The cast holds because onCreateViewHolder returns only SearchResultViewHolder.
        bindRow((SearchResultViewHolder)holder, position);
    }

    /**
     * Runs on every bind of new or recycled holders, so each visual state and listener is
     * reassigned here rather than in the holder.
     */
    public void bindRow(final SearchResultViewHolder holder, int position) {

        holder.phrase = phrases.get(position);
        // The top line is the translation for the language read from preferences on each bind;
        // translationText holds the Chinese.
        holder.phraseText.setText(holder.phrase.getTranslation(LanguageHelper.getSelectedLanguage(activity)));
        holder.translationText.setText(holder.phrase.getChinese());
        holder.pinyinText.setText(holder.phrase.getPronunciation());

        // Trace: result R is selected but not yet recorded, so selectedPhrase becomes R and the
        // sound plays if auto_play is true or missing. Binding R again while selected skips
        // playback, and binding R unselected resets selectedPhrase to null.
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

        //Set initial value for the favorite star
        if(holder.phrase.isFavorite(activity)) {
            // A filled orange star marks a favourite and a gray outline a non-favourite. Both
            // branches set the image and the tint, so a recycled row never keeps the previous
            // result's star.
            holder.favoriteButton.setImageResource(R.drawable.ic_star_black_24dp);
            holder.favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.orange), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.ic_star_border_black_24dp);
            holder.favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // setFavorite receives the opposite of the current state, so each tap toggles the
        // favourite.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Pass true if we are trying to set it to favourite
                holder.phrase.setFavorite(activity,!holder.phrase.isFavorite(activity));
                // The state is read again after setFavorite instead of assumed, so the star
                // matches whatever setFavorite stored.
                if(holder.phrase.isFavorite(activity)) {
                    ((ImageButton) view).setImageResource(R.drawable.ic_star_black_24dp);
                    ((ImageButton) view).setColorFilter(ContextCompat.getColor(activity, R.color.orange), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((ImageButton) view).setImageResource(R.drawable.ic_star_border_black_24dp);
                    ((ImageButton) view).setColorFilter(ContextCompat.getColor(activity, R.color.gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        // The playback buttons pass only their own view to the listener, with no phrase.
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

        // Row taps go through onPhraseSelected here too. Clearing selectedPhrase makes the next
        // bind of the selected row play again.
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
     * Inflating with the parent but attachToRoot false gives the row layout params from the
     * RecyclerView, which then attaches the row itself.
     */
    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_result_row, parent, false);
        return new SearchResultViewHolder(view);
    }
}
