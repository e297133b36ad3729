package com.dorteza.learnchinese;

/**
 * A language's code and its own name, with a selection flag. The constructor overwrites the
 * empty defaults, including with null.
 */
public class PhraseItem {

  private String code = "";
  private String name = "";
  private boolean selected = false;

  public PhraseItem(String code, String name) {
    super();
    this.code = code;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getCode() {
    return code;
  }

  public boolean isSelected() {
    return selected;
  }
}
