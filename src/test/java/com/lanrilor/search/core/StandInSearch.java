package com.lanrilor.search.core;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.view.menu.ActionMenuItemView;
import com.lanrilor.core.ViewIds;
import com.lanrilor.search.SearchManager2;
import com.lanrilor.search.standin.SearchProvider;
import com.lanrilor.search.ui.SearchActivity;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Registers the search provider stand-in for the searched apps, opens SearchActivity's search item
 * and submits a query there, waiting for the search's end.
 */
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

    /** Opens SearchActivity and taps its search item, which brings in the filter panel. */
    public static SearchActivity openSearchItem() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        find(activity.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Submits the query in the search item's SearchView, then runs the main looper until the
     * debounced search it asked for has started, waits for its provider queries and delivers their
     * results; gives the result list.
     */
    public static ListView submit(SearchActivity activity, String query) throws Exception {
        SearchStrategy core = SearchManager2.getInstance().getSearchCore(1);
        Object before = core.tasks.isEmpty() ? null : core.tasks.get(0);
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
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
        return activity.findViewById(ViewIds.resultList);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
