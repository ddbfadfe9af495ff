/*
 * Single-method callback with no arguments and no result.
 */
package siddharth.com.schooldriverapp;

/**
 * Called by the paging adapters when the last loaded row scrolls into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
