/*
 * Lists language choices in a RecyclerView, one row per PhraseItem, showing its name and a tick on
 * the item whose isSelected is true. A row tap hands that item to the LanguageSelectionListener.
 * The adapter never changes which item is selected itself, and ticks are only drawn at bind time,
 * so moving the tick needs updated items and a rebind.
 */
package com.dorteza.learnchinese;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter {

    private final ArrayList<PhraseItem> languages;
    private final LanguageSelectionListener listener;

    public LanguageAdapter(ArrayList<PhraseItem> items, LanguageSelectionListener listener) {
        this.languages = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((LanguageViewHolder)holder, position);
    }

    /**
     * Tick visibility and the click listener are both reset on each bind because holders are
     * recycled. INVISIBLE keeps the tick's space, so names stay aligned.
     */
    public void bindRow(final LanguageViewHolder holder, int position) {
        holder.language = languages.get(position);
        if(holder.language.isSelected())
            holder.tickImage.setVisibility(View.VISIBLE);
        else
            holder.tickImage.setVisibility(View.INVISIBLE);

        holder.languageText.setText(languages.get(position).getName());
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With a null listener, taps are ignored rather than failing.
                if(listener != null) {
                    listener.onLanguageSelected(holder.language);
                }
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_language_selection, parent, false);
        return new LanguageViewHolder(view);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public final View rowView;
        public final ImageView tickImage;
        public final TextView languageText;
        public PhraseItem language;
        public LanguageViewHolder(View view) {
            super(view);
            rowView = view;
            tickImage = (ImageView)view.findViewById(R.id.tick);
            languageText = (TextView)view.findViewById(R.id.language);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + languageText.getText() + "'";
        }
    }
}
