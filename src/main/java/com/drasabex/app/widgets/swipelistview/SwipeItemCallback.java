/*
 * A base class with an empty onSwipe hook; subclasses override it to react when a row opens.
 */
package com.drasabex.app.widgets.swipelistview;

/**
 * Told when a row of a SwipeListView has been swiped open.
 */
public abstract class SwipeItemCallback {

    public void onSwipe() {
    }
}
