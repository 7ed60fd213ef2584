/*
 * Mutable holder of one card's state: a bind flag, a model, the card's original height, a package
 * string and whether it was shown. The accessors only store and return values, and nothing here
 * checks or links them.
 */
package com.brarofen.ripple_framework.model;

public class GuessInfo {

  public static final int BIND_FLAG_NORMAL = 0;
  public static final int BIND_FLAG_GUESS = 1;
  public static final int BIND_FLAG_GUESS_LOADING = 2;

  /**
   * Starts at BIND_FLAG_NORMAL. The setter stores any int, so callers keep it to one of the three
   * constants.
   */
  private int bindFlag = BIND_FLAG_NORMAL;
  private Model guessModel;
  private int originCardHeight;
  private String guessPackage;
  private boolean wasShown = false;

  public int getBindFlag() {
    return bindFlag;
  }

  public void setBindFlag(int bindFlag) {
    this.bindFlag = bindFlag;
  }

  public Model getGuessModel() {
    return guessModel;
  }

  public void setGuessModel(Model guessModel) {
    this.guessModel = guessModel;
  }

  public String getGuessPackage() {
    return guessPackage;
  }

  public void setGuessPackage(String guessPackage) {
    this.guessPackage = guessPackage;
  }
  
  public int getOriginCardHeight() {
    return originCardHeight;
  }

  public void setOriginCardHeight(int originCardHeight) {
    this.originCardHeight = originCardHeight;
  }

  public void setWasShown(boolean wasShown) {
    this.wasShown = wasShown;
  }
  
  public boolean wasShown() {
    return wasShown;
  }

}
