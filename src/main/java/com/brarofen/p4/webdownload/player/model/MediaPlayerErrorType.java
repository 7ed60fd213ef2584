/*
 * Lists the three kinds of error that a media player callback can report.
 */
package com.brarofen.p4.webdownload.player.model;

public enum MediaPlayerErrorType {

  MEDIA_PLAYER_ERROR, ILLEGAL_ARGUMENTS_ERROR, PROXY_ERROR, ;

}
