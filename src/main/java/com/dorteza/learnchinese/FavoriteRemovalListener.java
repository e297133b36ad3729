package com.dorteza.learnchinese;

/**
 * Notified when a favorite phrase is removed.
 */
public interface FavoriteRemovalListener {
  /**
   * The fragment drops the phrase from its list and clears the selection if it pointed there.
   */
  void onFavoriteRemoved(Phrase item);
}
