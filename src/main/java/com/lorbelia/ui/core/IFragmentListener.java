/*
 * Lets a fragment set the title, navigate back and toggle the up control.
 */
package com.lorbelia.ui.core;

public interface IFragmentListener {
  void setTitle(int id);

  void setTitle(String title);

  void navigateBack();

  void showUp(boolean show);
}
