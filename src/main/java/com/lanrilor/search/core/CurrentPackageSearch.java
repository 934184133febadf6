package com.lanrilor.search.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.search.SearchQuery;

import java.util.concurrent.Future;

/**
 * Searches only the calling app's package. Earlier tasks are not cancelled, and tasks and futures
 * keep growing.
 */
public final class CurrentPackageSearch extends SearchStrategy {
    @Override
    public final void search(SearchQuery paramSearchQuery, Context paramContext) {
        String str1 = paramContext.getPackageName();
        Bundle localBundle = createQueryBundle(paramSearchQuery);
        localBundle.putString("packageNames", str1);
        // path is null for a package not listed in packagePaths.
        localBundle.putString("path", (String) this.packagePaths.get(str1));
        SearchTask localSearchTask = new SearchTask(localBundle, paramContext);
        this.tasks.add(localSearchTask);
        Future localFuture= this.executor.submit(localSearchTask);
        this.futures.add(localFuture);
    }
}
