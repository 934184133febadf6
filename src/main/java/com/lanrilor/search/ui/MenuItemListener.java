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

    MenuItemListener(AbstractSearchActivity paramAbstractSearchActivity) {
        this.activity = paramAbstractSearchActivity;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem paramMenuItem) {
        String str = "hello";
        FragmentTransaction localFragmentTransaction = activity.getFragmentManager().beginTransaction();
        int i = ViewIds.filterContainer;
        SearchFilterFragment localSearchFilterFragment = activity.filterFragment;
        localFragmentTransaction.add(i, localSearchFilterFragment, str).commit();
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem paramMenuItem) {
     FragmentTransaction localFragmentTransaction = activity.getFragmentManager().beginTransaction();
     SearchFilterFragment localSearchFilterFragment = activity.filterFragment;
        // resultFragment is set only in performSearch, so before a search there is none to remove.
        localFragmentTransaction.remove(localSearchFilterFragment);
        if (activity.resultFragment != null)
            localFragmentTransaction.remove(activity.resultFragment);
        localFragmentTransaction.commit();
        return true;
    }
}
