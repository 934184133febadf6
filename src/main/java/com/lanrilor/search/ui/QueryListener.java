package com.lanrilor.search.ui;

import android.support.v7.widget.SearchView;

/**
 * onQueryTextSubmit runs performSearch with the submitted text and returns true.
 */
final class QueryListener implements SearchView.OnQueryTextListener {
    final AbstractSearchActivity activity;

    QueryListener(AbstractSearchActivity abstractSearchActivity)
    {
        this.activity = abstractSearchActivity;
    }

    @Override
    public final boolean onQueryTextSubmit(String text) {
        this.activity.performSearch(text);
        return true;
    }

}
