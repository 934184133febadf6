/*
 * Search strategy that submits a single task for the calling context's own package, taking its
 * path from the shared map.
 */
package com.lanrilor.search.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.search.SearchQuery;

public final class CurrentPackageSearch extends SearchStrategy {
    @Override
    public final void search(SearchQuery query, Context context) {
        String packageName = context.getPackageName();
        Bundle bundle = createQueryBundle(query);
        bundle.putString("packageNames", packageName);
        // A package absent from the map gets a null path.
        bundle.putString("path", (String) this.packagePaths.get(packageName));
        SearchTask task = new SearchTask(bundle, context);
        this.tasks.add(task);
        this.futures.add(this.executor.submit(task));
    }
}
