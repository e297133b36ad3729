package com.dorteza.learnchinese;

/**
 * Two notifications without arguments: one on show, one on hide.
 */
public interface ActionCallback {
    public void onShow();
    public void onHide();
}
