/*
 * Lets hosted fragments ask their activity to show the onboarding or booster page.
 */
package com.brarofen.accessibility.hibernation.activity;

public interface BoosterActivityCallback {

    public void showOnBoard();

    public void showBoost();

}
