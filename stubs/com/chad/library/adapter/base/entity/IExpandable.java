// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), written from the app's calls.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * A row whose sub items BaseQuickAdapter.expand inserts after it and collapse removes. The level orders
 * rows for getParentPosition: a parent has a lower level (0 for the top) than its children.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
