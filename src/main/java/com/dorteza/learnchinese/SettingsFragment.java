/*
 * The settings tab is built entirely from the preferences XML resource. The new instance takes no
 * arguments, so nothing has to be passed in or restored beyond what PreferenceFragment handles
 * itself.
 */
package com.dorteza.learnchinese;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings tab: "font_size" for the phrase rows and "auto_play" for selected phrases.
 */
public class SettingsFragment extends PreferenceFragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
