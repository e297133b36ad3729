/*
 * Callbacks that a phrase list row uses to report a tap on a phrase or on one of its sound
 * buttons.
 */
package com.dorteza.learnchinese;

import android.view.View;

public interface PhraseListener {
    void onPhraseSelected(Phrase phrase, View view);
    void playSoundButtonTapped(View view);
    void playSlowSoundButtonTapped(View view);
    void playSound(View view);
}
