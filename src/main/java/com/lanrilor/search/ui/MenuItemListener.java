package com.lanrilor.search.ui;

import android.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.lanrilor.core.ViewIds;

/**
 * onMenuItemActionExpand adds the activity's current filter fragment to filterContainer under tag
 * "hello". onMenuItemActionCollapse removes it together with the result fragment.
 */
final class MenuItemListener implements MenuItemCompat.OnActionExpandListener {
    final AbstractSearchActivity activity;

    MenuItemListener(AbstractSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        activity.getFragmentManager().beginTransaction().add(ViewIds.filterContainer, activity.filterFragment, "hello").commit();
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // resultFragment is set only in performSearch, so before a search there is none to remove.
        transaction.remove(activity.filterFragment);
        if (activity.resultFragment != null)
            transaction.remove(activity.resultFragment);
        transaction.commit();
        return true;
    }
}
