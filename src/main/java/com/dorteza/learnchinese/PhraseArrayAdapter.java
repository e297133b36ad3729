/*
 * Shows a list of phrases through an ArrayAdapter, one row per Phrase with its translation,
 * Chinese text and pronunciation, playback buttons and a star that toggles the favourite. getView
 * inflates a row only when no view is passed in to reuse, caches its child views in a
 * PhraseViewHolder stored as the view's tag, and then sets every row state and listener on each
 * call. Playback and selection requests go to the PhraseListener. selectedPhrase, kept across
 * calls, stops a selected row from auto-playing more than once.
 */
package com.dorteza.learnchinese;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PhraseArrayAdapter extends ArrayAdapter<Phrase> {

    private final PhraseListener soundPlayer;
    private final Activity activity;
    private final ArrayList<Phrase> phrases;
    /**
     * The phrase that last auto-played. It is cleared when that phrase is drawn unselected or when
     * a row is tapped.
     */
    private Phrase selectedPhrase = null;

    /**
     * Caches the row's child views so that findViewById runs once per inflated row rather than on
     * every getView.
     */
    static class PhraseViewHolder {
        public Phrase phrase;
        public TextView phraseText;
        public TextView translationText;
        public TextView pinyinText;
        public ImageButton favoriteButton;
        public ImageButton slowSoundButton;
        public ImageButton soundButton;
        public LinearLayout rowLayout;
        public LinearLayout moreLayout;
    }



    public PhraseArrayAdapter(Activity context, PhraseListener soundPlayer, ArrayList<Phrase> phrases) {
        // getView does not use the resource id given here; it inflates phrase_rowlayout itself.
        super(context, -1, phrases);
        this.activity = context;
        this.soundPlayer = soundPlayer;
        this.phrases = phrases;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A null rowView means there is nothing to reuse. Only then is the row inflated, the
        // holder built and the font size applied, so font changes reach only newly inflated rows.
        if(rowView == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.phrase_rowlayout, null);
            PhraseViewHolder viewHolder = new PhraseViewHolder();
            viewHolder.phraseText = (TextView) rowView.findViewById(R.id.phraseText);
            viewHolder.translationText = (TextView) rowView.findViewById(R.id.translationText);
            viewHolder.pinyinText = (TextView) rowView.findViewById(R.id.pinyinText);
            viewHolder.favoriteButton = (ImageButton) rowView.findViewById(R.id.favoriteButton);
            viewHolder.slowSoundButton = (ImageButton) rowView.findViewById(R.id.slowSoundButton);
            viewHolder.soundButton = (ImageButton) rowView.findViewById(R.id.soundButton);
            viewHolder.rowLayout= (LinearLayout) rowView.findViewById(R.id.rowLayout);
            viewHolder.moreLayout = (LinearLayout) rowView.findViewById(R.id.moreLayout);

            //Set font size based on preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Any value other than small, large or extra_large falls through the default label
            // into the normal branch.
            String fontSize = prefs.getString("font_size", "normal");
            float fontInPixels;
            switch(fontSize) {
                case "small":
                    fontInPixels = getContext().getResources().getDimension(R.dimen.font_size_small);
                    break;
                case "large":
                    fontInPixels = getContext().getResources().getDimension(R.dimen.font_size_large);
                    break;
                case "extra_large":
                    fontInPixels = getContext().getResources().getDimension(R.dimen.font_size_extra_large);
                    break;
                default:
                case "normal":
                    fontInPixels = getContext().getResources().getDimension(R.dimen.font_size_normal);
                    break;
            }
            // getDimension gives pixels, so sizes are set in COMPLEX_UNIT_PX.
            viewHolder.phraseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInPixels);
            viewHolder.translationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInPixels);
            viewHolder.pinyinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontInPixels);


            // The tag is how a reused view hands its holder back to the getTag call below.
            rowView.setTag(viewHolder);
        }

        final PhraseViewHolder holder = (PhraseViewHolder)rowView.getTag();
        // position indexes the same list that was passed to ArrayAdapter.
        final Phrase phrase = phrases.get(position);
        holder.phrase = phrase;
        // phraseText gets the translation in the chosen language, and translationText gets the
        // Chinese.
        holder.phraseText.setText(phrase.getTranslation(LanguageHelper.getSelectedLanguage(activity)));
        holder.translationText.setText(phrase.getChinese());
        holder.pinyinText.setText(phrase.getPronunciation());

        // Example: the first time phrase P is drawn selected, selectedPhrase != P, so P is
        // recorded and plays if auto_play is on or unset. Later draws of P while selected do
        // nothing, and drawing P unselected clears the record.
        if(phrase.isSelected()) {
            rowView.setBackgroundColor(ContextCompat.getColor(activity, R.color.rowHighlight));
            holder.moreLayout.setVisibility(View.VISIBLE);

            holder.slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
            holder.soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);

            //Autoplay once if setting is on and we have just selected the phrase
            if(selectedPhrase != phrase) {
                selectedPhrase = phrase;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                if (prefs.getBoolean("auto_play", true))
                    soundPlayer.playSound(holder.soundButton);
            }
        } else {
            rowView.setBackgroundColor(ContextCompat.getColor(activity, R.color.rowDefault));
            holder.moreLayout.setVisibility(View.GONE);
            holder.slowSoundButton.setImageResource(R.drawable.ic_snail_black_24dp);
            holder.soundButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
            if(selectedPhrase == phrase)
                selectedPhrase = null;
        }

        //Set initial value for the favorite star
        if(phrase.isFavorite(activity)) {
            // A filled orange star marks a favourite and a gray outline a non-favourite. Both
            // branches set the image and the tint, because a reused row may still show another
            // phrase's star.
            holder.favoriteButton.setImageResource(R.drawable.ic_star_black_24dp);
            holder.favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.orange), android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.ic_star_border_black_24dp);
            holder.favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        // phrase is the final local from this call. Each getView replaces the listener, so a
        // reused row's star always toggles its current phrase.
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Pass true if we are trying to set it to favourite
                phrase.setFavorite(activity,!phrase.isFavorite(activity));
                // The state is read again after setFavorite, so the star reflects what was stored.
                if(phrase.isFavorite(activity)) {
                    ((ImageButton) view).setImageResource(R.drawable.ic_star_black_24dp);
                    ((ImageButton) view).setColorFilter(ContextCompat.getColor(activity, R.color.orange), android.graphics.PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((ImageButton) view).setImageResource(R.drawable.ic_star_border_black_24dp);
                    ((ImageButton) view).setColorFilter(ContextCompat.getColor(activity, R.color.gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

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

        // Clearing selectedPhrase first lets the next draw of the tapped phrase auto-play even if
        // it was already selected.
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(soundPlayer != null) {
                    selectedPhrase = null;
                    soundPlayer.onPhraseSelected(holder.phrase,holder.soundButton); //To force to play
                }
            }
        });
        return rowView;
    }
}
