/*
 * Sets a bottom navigation bar so that every tab's label stays visible, not only the label of the
 * tab that is currently selected.
 */
package com.dorteza.learnchinese;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationHelper {

    /**
     * Keeps the labels of all four tabs shown, not only the selected one's.
     */
    public static void configure(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
}
