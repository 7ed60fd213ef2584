/*
 * Contract for an adapter built from several plain adapters, which it returns as a list.
 */
package com.brarofen.logv3.toolkit;

import android.widget.Adapter;

import java.util.List;

public interface MergeAdapter {

    List<Adapter> getPieces();
}
