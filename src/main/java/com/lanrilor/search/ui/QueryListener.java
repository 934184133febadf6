package com.lanrilor.search.ui;

import android.support.v7.widget.SearchView;

/**
 * onQueryTextSubmit runs performSearch with the submitted text and returns true.
 */
final class QueryListener implements SearchView.OnQueryTextListener {
    final AbstractSearchActivity activity;

    QueryListener(AbstractSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        this.activity.performSearch(query);
        return true;
    }

}
