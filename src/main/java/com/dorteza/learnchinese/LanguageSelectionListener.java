/*
 * Receives the PhraseItem whose language row was tapped.
 */
package com.dorteza.learnchinese;

public interface LanguageSelectionListener {
    void onLanguageSelected(PhraseItem item);
}
