package com.lanrilor.search.core;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.lanrilor.search.SearchManager2;
import com.lanrilor.search.standin.SearchProvider;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Registers the search provider stand-in for the searched apps and waits for a search's end. */
public final class StandInSearch {

    /** Registers the stand-in under each searched app's authority; gives the providers by package. */
    public static Map<String, SearchProvider> register() {
        Map<String, SearchProvider> providers = new HashMap<String, SearchProvider>();
        for (Object packageName : new AllPackagesSearch().packagePaths.keySet()) {
            providers.put((String) packageName,
                    Robolectric.buildContentProvider(SearchProvider.class).create(packageName + ".SearchProvider").get());
        }
        return providers;
    }

    /**
     * Runs submit, then the main looper until the debounced search it asked for has started, waits
     * for its provider queries and delivers their results.
     */
    public static void await(Runnable submit) throws Exception {
        SearchStrategy core = SearchManager2.getInstance().getSearchCore(1);
        Object before = core.tasks.isEmpty() ? null : core.tasks.get(0);
        submit.run();
        long end = System.currentTimeMillis() + 10000;
        while (core.tasks.isEmpty() || core.tasks.get(0) == before) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no search started");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        for (Object future : core.futures) {
            ((Future) future).get(10, TimeUnit.SECONDS);
        }
        shadowOf(getMainLooper()).idle();
    }
}
