package com.brarofen.account.listener;

/**
 * An account page told which options menu item (by its title) was chosen.
 */
public interface IOptionsItemSelected {
  void onOptionsItemMenuSelected(String title);
}
