package com.dorteza.learnchinese;

/**
 * Told when the favorites tab shows its empty view and when it hides it again.
 */
public interface ActionCallback {
    public void onEmptyViewShown();
    public void onEmptyViewHidden();
}
