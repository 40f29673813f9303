// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library.adapter.base), which no
// registry here serves: only what this project calls, written from its callers.
package com.chad.library.adapter.base.entity;

/** A row of a BaseMultiItemQuickAdapter; its item type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
