package com.brarofen.p4.webdownload.http;

/**
 * One byte range of a file, both ends included: bytes 200-999 of a 1000-byte file have length 800.
 */
public class Range {

  private final long start;
  private final long end;
  private final long fullLength;

  public Range(long start, long end, long fullLength) {
    this.start = start;
    this.end = end;
    this.fullLength = fullLength;
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }

  public long getLength() {
    return end - start + 1;
  }

  public long getFullLength() {
    return fullLength;
  }
}
