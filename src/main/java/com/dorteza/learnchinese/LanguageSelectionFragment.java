/*
 * Dialog fragment that lists the languages from LanguageHelper in a RecyclerView under a localized
 * title. The host activity must implement LanguageSelectionListener. That listener is stored in
 * onAttach and handed to LanguageAdapter, so the adapter is given the host as its listener. A
 * column-count argument greater than 1 switches the list to a grid.
 */
package com.dorteza.learnchinese;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LanguageSelectionFragment extends DialogFragment {

    /**
     * Set in onAttach, which runs before onCreateView, so the adapter receives the host rather
     * than null.
     */
    private LanguageSelectionListener listener;
    /**
     * Defaults to one column and is overwritten from arguments in onCreate. If arguments exist
     * without the key, getInt gives 0, which still yields a single-column list.
     */
    private int columnCount = 1;

    private LinearLayout rootView = null;

    public static LanguageSelectionFragment newInstance() {
        return new LanguageSelectionFragment();
    }

    private void setTitle() {
        TextView title = (TextView) rootView.findViewById(R.id.textViewSelectLanguageTitle);
        title.setText(LanguageHelper.getLocalizedString(getActivity(), R.string.select_language));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_language_selection_container, container, false);

        // Set the adapter
        View view = rootView.findViewById(R.id.list);
        // Layout manager and adapter are set only when the list view is a RecyclerView. A column
        // count of 1 or less gives a vertical list.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.setAdapter(new LanguageAdapter(LanguageHelper.getLanguages(getActivity()), listener));
        }

        // Runs after inflation because the title view is looked up inside rootView.
        setTitle();


        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LanguageSelectionListener) {
            listener = (LanguageSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LanguageSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        listener = null;
    }
}
