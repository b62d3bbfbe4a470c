// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), written from the app's calls.
package com.chad.library.adapter.base.entity;

/** A row of a BaseMultiItemQuickAdapter; the item type picks the layout registered with addItemType. */
public interface MultiItemEntity {
    int getItemType();
}
