/*
 * Single-method contract for any type that can report a tab identifier string.
 */
package com.brarofen.entities.app;

/**
 * 表示Category的Tab标识.
 */
public interface TabCategory {
  public String getTabId();
}
