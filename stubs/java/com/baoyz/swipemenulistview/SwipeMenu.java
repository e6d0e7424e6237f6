// Stand-in for the SwipeMenuListView library (not served by any registry): only what MessagesList calls,
// plus read-back of the items for SwipeMenuListView.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The items of one row's swipe menu, in the order they were added. */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return Collections.unmodifiableList(items);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }
}
