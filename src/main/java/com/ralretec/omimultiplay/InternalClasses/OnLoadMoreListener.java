/*
 * Callback interface with a single no-argument method, onLoadMore, that returns nothing.
 */
package com.ralretec.omimultiplay.InternalClasses;

public interface OnLoadMoreListener {
    void onLoadMore();
}
