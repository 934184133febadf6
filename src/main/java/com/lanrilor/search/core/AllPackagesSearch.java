/*
 * Search strategy that cancels every task left from the previous call, then submits one task per
 * entry of the shared package-to-path map. Each task and its future are tracked in the two
 * parallel lists.
 */
package com.lanrilor.search.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.search.SearchQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

public final class AllPackagesSearch extends SearchStrategy {
    @Override
    public final void search(final SearchQuery query, final Context context) {
        // Cancel the searches still running before starting new ones.
        int i = 0;
        Iterator futureIterator = this.futures.iterator();
        SearchTask task;
        while (futureIterator.hasNext()) {
            Future future = (Future) futureIterator.next();
            // tasks and futures are appended in pairs, so the i-th task belongs to the i-th
            // future.
            task = (SearchTask) this.tasks.get(i);
            // The task's flag stops a run already under way from delivering, and cancelling the
            // future with interrupt keeps a queued one from starting.
            task.cancel();
            future.cancel(true);
            i++;
        }
        // Both lists are emptied together so the index pairing holds for the next call.
        this.tasks.clear();
        this.futures.clear();
        Iterator pathIterator = this.packagePaths.entrySet().iterator();
        while (pathIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) pathIterator.next();
            Bundle bundle = createQueryBundle(query);
            bundle.putString("packageNames", (String) entry.getKey());
            bundle.putString("path", (String) entry.getValue());
            task = new SearchTask(bundle, context);
            this.tasks.add(task);
            this.futures.add(this.executor.submit(task));
        }
    }
}
