/*
 * Base of the search strategies: holds the map of searchable packages and their paths, a small
 * thread pool, and the parallel lists of submitted tasks and futures that subclasses fill in
 * search.
 */
package com.lanrilor.search.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SearchStrategy {
    /**
     * One core thread, up to three in all, and a queue of ten: extra threads start only once the
     * queue is full, so three package searches run one after another, and a fourteenth pending
     * task is rejected by submit.
     */
    final ExecutorService executor = new ThreadPoolExecutor(1, 3, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(10));
    final List futures = new ArrayList();
    final List tasks = new ArrayList();
    // Package name to search path of each searchable app.
    final Map packagePaths = new HashMap();

    /**
     * The core-thread timeout set below lets even the single core thread end after a minute idle.
     */
    public SearchStrategy() {
        this.packagePaths.put("com.sample.airwatchsdk", "SDK App");
        this.packagePaths.put("com.lanrilor.email", "Lanrilor Inbox");
        this.packagePaths.put("com.lanrilor.browser", "Browser");
        ((ThreadPoolExecutor) this.executor).allowCoreThreadTimeOut(true);
    }


    public abstract void search(final SearchQuery query,
                                final Context context);

    /**
     * The bundle starts with only the query text; callers add packageNames and path.
     */
    static Bundle createQueryBundle(SearchQuery query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query.getText());
        return bundle;
    }
}
