// Stand-in for the SwipeMenuListView library (not served by any registry): only what MessagesList calls.
package com.baoyz.swipemenulistview;

/** Fills in the menu of one row; called each time a row is shown. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
