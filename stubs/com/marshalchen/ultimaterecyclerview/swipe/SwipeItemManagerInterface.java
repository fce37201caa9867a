/* Stand-in for UltimateRecyclerView: not served; only the members this app calls. */
package com.marshalchen.ultimaterecyclerview.swipe;

/**
 * How the rows of a list with swipeable rows open: in Single mode opening a row closes the
 * one open before.
 */
public interface SwipeItemManagerInterface {

    enum Mode {
        Single
    }
}
