package com.lanrilor.search.ui;

import android.support.v7.widget.at;

/**
 * a runs performSearch with the submitted text and returns true.
 */
final class QueryListener implements at {
    final AbstractSearchActivity activity;

    QueryListener(AbstractSearchActivity abstractSearchActivity)
    {
        this.activity = abstractSearchActivity;
    }

    @Override
    public final boolean a(String text) {
        this.activity.performSearch(text);
        return true;
    }

}
