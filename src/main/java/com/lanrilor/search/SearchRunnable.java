package com.lanrilor.search;

import android.content.Context;

final class SearchRunnable
    implements Runnable
{

    private SearchRunnable(SearchManager2 searchmanager2)
    {
        owner = searchmanager2;
    }

    /**
     * The byte argument only selects this constructor; its value is ignored.
     */
    SearchRunnable(SearchManager2 searchmanager2, byte byte0)
    {
        this(searchmanager2);
    }

    public final void set(SearchQuery searchquery, Context context1)
    {
        query = searchquery;
        context = context1;
        // Every search uses core type 1, whatever was set before.
        coreType = 1;
    }

    public final void run()
    {
        owner.getSearchCore(coreType).search(query, context);
    }

    final SearchManager2 owner;
    private SearchQuery query;
    private int coreType;
    private Context context;
}
