/*
 * The debounced task that SearchManager2 hands to its Debouncer. It holds the latest query and
 * context, and run() passes both to a search core.
 */
package com.lanrilor.search;

import android.content.Context;

final class SearchRunnable
    implements Runnable
{

    SearchRunnable(SearchManager2 owner)
    {
        this.owner = owner;
    }

    public final void set(SearchQuery query, Context context)
    {
        this.query = query;
        this.context = context;
        // set always selects core type 1, so searches go to AllPackagesSearch.
        coreType = 1;
    }

    public final void run()
    {
        // Uses whatever query and context the most recent set() stored, not those present when
        // schedule() was called.
        owner.getSearchCore(coreType).search(query, context);
    }

    final SearchManager2 owner;
    private SearchQuery query;
    private int coreType;
    private Context context;
}
