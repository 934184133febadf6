package com.lanrilor.search.core;

import android.database.Cursor;

import com.lanrilor.search.QueryCursor;
import com.lanrilor.search.SearchManager2;
import com.lanrilor.search.SearchQueryBuilder;

// Hands a search result to the search manager on the main thread; empty results are closed and delivered as null.
final class ResultDelivery implements Runnable {
    final Cursor cursor;
    final SearchTask task;

    ResultDelivery(SearchTask task, Cursor cursor) {
        this.task = task;
        this.cursor = cursor;
    }

    @Override
    public final void run() {
        // Falls back to "" when the bundle has no query.
        String query = this.task.queryBundle.getString("query", "");
        QueryCursor queryCursor = null;
        // Only cursors with rows are wrapped. An empty one is closed and the manager receives null.
        if (this.cursor.getCount() > 0) {
            // The SearchQuery carries only the text; other bundle entries are not passed on.
            queryCursor = new QueryCursor(this.cursor, new SearchQueryBuilder().setText(query).build());
        } else {
            this.cursor.close();
        }
        SearchManager2.getInstance().deliverResults(queryCursor);
    }
}
