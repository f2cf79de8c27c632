// Stand-in for the SwipeMenuListView library's SwipeMenu, written for this app's build from its callers
// only. It is not the real library.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's swipe menu, in the order they were added (index 0 first). */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
