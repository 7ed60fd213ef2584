/*
 * Callbacks a page fragment receives when its page gains or loses selection.
 */
package com.brarofen.logv3.toolkit;

/**
 *
 * 该Page被选中/取消选中。
 */
public interface TabPageSelectListener {
    void onPageSelect();

    void onPageUnSelect();
}
