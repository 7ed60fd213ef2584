package com.brarofen.download.log;

public class DownloadLog {
  public enum LogLevel {
    I, V, D, W, E
  }
}
