// Stand-in for the SwipeMenuListView library's SwipeMenuCreator, written for this app's build from its
// callers only. It is not the real library.
package com.baoyz.swipemenulistview;

/** Fills a row's menu; called each time a row's menu is opened. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
