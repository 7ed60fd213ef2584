/*
 * Lists four action kinds: a redirect, two download-clearing kinds and a design award.
 */
package com.brarofen.ripple_framework.action;

public enum ActionType {
  REDIRECT,
  CLEAR_DOWNLOAD_COMPLETE_APP,
  CLEAR_DOWNLOAD_COMPLETE_MM,
  DESIGN_AWARD;
}
