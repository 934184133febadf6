package com.lanrilor.search.core;

import android.database.Cursor;

import com.lanrilor.search.QueryCursor;
import com.lanrilor.search.SearchManager2;
import com.lanrilor.search.SearchQuery;
import com.lanrilor.search.SearchQueryBuilder;

// Hands a search result to the search manager on the main thread; empty results are closed and delivered as null.
final class ResultDelivery implements Runnable {
    final Cursor cursor;
    final SearchTask task;

    ResultDelivery(SearchTask paramSearchTask, Cursor paramCursor) {
        this.task = paramSearchTask;
        this.cursor = paramCursor;
    }

    @Override
    public final void run() {
        // Falls back to "" when the bundle has no query.
        String str = this.task.queryBundle.getString("query", "");
        SearchManager2 localSearchManager2 = SearchManager2.getInstance();
        QueryCursor localQueryCursor = null;
        // Only cursors with rows are wrapped. An empty one is closed and the manager receives null.
        if (this.cursor.getCount() > 0) {
            SearchQueryBuilder localSearchQueryBuilder = new SearchQueryBuilder().setText(str);
            SearchQuery localSearchQuery = localSearchQueryBuilder.build();
            // The SearchQuery carries only the text; other bundle entries are not passed on.
            localQueryCursor = new QueryCursor(this.cursor, localSearchQuery);
        } else {
            this.cursor.close();
        }
        localSearchManager2.deliverResults(localQueryCursor);
    }
}
