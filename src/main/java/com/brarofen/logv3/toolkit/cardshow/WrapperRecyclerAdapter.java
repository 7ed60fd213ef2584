/*
 * Lets a RecyclerView adapter expose the single adapter it wraps.
 */
package com.brarofen.logv3.toolkit.cardshow;

import android.support.v7.widget.RecyclerView;

/**
 * 提供对 {@link RecyclerView.Adapter} 的包装操作的接口。
 */
public interface WrapperRecyclerAdapter {

  RecyclerView.Adapter getWrappedAdapter();

}
