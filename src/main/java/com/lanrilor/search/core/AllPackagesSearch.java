package com.lanrilor.search.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.search.SearchQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Searches every package in packagePaths, one task each.
 */
public final class AllPackagesSearch extends SearchStrategy {
    @Override
    public final void search(final SearchQuery paramSearchQuery, final Context paramContext) {
        // Cancel the searches still running before starting new ones.
        int i = 0;
        Iterator localIterator1 = this.futures.iterator();
        SearchTask localSearchTask;
        while (localIterator1.hasNext()) {
            Future localFuture = (Future) localIterator1.next();
            // tasks.get(i) relies on tasks and futures having the same order and size.
            localSearchTask = (SearchTask) this.tasks.get(i);
            // The flag is needed as well as cancel(true). A task already inside the provider query
            // checks it afterwards and closes the cursor instead of delivering it.
            localSearchTask.cancel();
            localFuture.cancel(true);
            i++;
        }
        this.tasks.clear();
        this.futures.clear();
        // packagePaths is a HashMap, so the order of submission is not fixed.
        Iterator localIterator2 = this.packagePaths.entrySet().iterator();
        while (localIterator2.hasNext()) {
            Map.Entry localEntry = (Map.Entry) localIterator2.next();
            Bundle localBundle = createQueryBundle(paramSearchQuery);
            localBundle.putString("packageNames", (String) localEntry.getKey());
            localBundle.putString("path", (String) localEntry.getValue());
            localSearchTask = new SearchTask(localBundle, paramContext);
            this.tasks.add(localSearchTask);
            Future localFuture = this.executor.submit(localSearchTask);
            this.futures.add(localFuture);
        }
    }
}
