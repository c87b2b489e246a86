/*
 * Stand-in for the baoyz SwipeMenuListView library: only the members this app calls.
 * Fills the menu of a row; called once for each row view the list makes.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
