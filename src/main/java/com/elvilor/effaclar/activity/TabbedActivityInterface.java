/*
 * Controls a tabbed host offers its pages: visibility of the tab bar and action bar, paging, and
 * the action bar decorator.
 */
package com.elvilor.effaclar.activity;

import com.elvilor.effaclar.utils.ActionBarDecorator;

public interface TabbedActivityInterface {
    void showTabBar();
    void hideTabBar();
    void hideActionBar();
    void showActionBar();
    void disableViewPager();
    void enableViewPager();
    ActionBarDecorator getActionBarDecorator();
}
