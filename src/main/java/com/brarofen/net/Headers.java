package com.brarofen.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * HTTP header lines in the order they were added; names compare without case.
 */
public class Headers {

  private final List<String[]> lines = new ArrayList<String[]>();

  /**
   * Value of the first line with this name, or null.
   */
  public String get(String name) {
    for (String[] line : lines) {
      if (line[0].equalsIgnoreCase(name)) {
        return line[1];
      }
    }
    return null;
  }

  /**
   * Replaces every line of this name with one line.
   */
  public void set(String name, String value) {
    remove(name);
    lines.add(new String[] {name, value});
  }

  public void remove(String name) {
    Iterator<String[]> iterator = lines.iterator();
    while (iterator.hasNext()) {
      if (iterator.next()[0].equalsIgnoreCase(name)) {
        iterator.remove();
      }
    }
  }

  /**
   * Adds one "Name: value" line as read off the wire; a line with no colon is ignored.
   */
  public void addLine(String line) {
    int colon = line.indexOf(':');
    if (colon > 0) {
      lines.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
    }
  }

  /**
   * The head of a message: the given first line, every header line, then the empty line.
   */
  public String toPrefixString(String firstLine) {
    StringBuilder builder = new StringBuilder(firstLine).append("\r\n");
    for (String[] line : lines) {
      builder.append(line[0]).append(": ").append(line[1]).append("\r\n");
    }
    return builder.append("\r\n").toString();
  }
}
