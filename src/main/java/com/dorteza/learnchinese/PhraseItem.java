package com.dorteza.learnchinese;

/**
 * Two display strings and a selection flag. The constructor overwrites the empty defaults,
 * including with null.
 */
public class PhraseItem {

  private String primary = "";
  private String secondary = "";
  private boolean selected = false;

  public PhraseItem(String primary, String secondary) {
    super();
    this.primary = primary;
    this.secondary = secondary;
  }

  public String getSecondary() {
    return secondary;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getPrimary() {
    return primary;
  }

  public boolean isSelected() {
    return selected;
  }
}
