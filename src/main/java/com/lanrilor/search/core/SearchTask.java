/*
 * Runnable that queries one app's search content provider on an executor thread and posts any
 * cursor it gets to the main thread. The bundle supplies the package, path and query. A volatile
 * flag, set through cancel from another thread, is checked before the query and again after it
 * returns.
 */
package com.lanrilor.search.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;

public class SearchTask implements Runnable {
    private static final String TAG = SearchTask.class.getName();
    /**
     * Volatile so a cancel made on the caller's thread is seen by the worker thread.
     */
    private volatile boolean canceled;
    private final Context context;
    final Bundle queryBundle;
    private Uri searchUri;

    public SearchTask(Bundle queryBundle, Context context) {
        this.queryBundle = queryBundle;
        this.context = context;
    }

    public final void cancel() {
        this.canceled = true;
    }

    @Override
    public void run() {
        String packageName = this.queryBundle.getString("packageNames");
        String path = this.queryBundle.getString("path");
        Log.d(TAG, "Starting search for " + packageName);
        // Queries content://<package>.SearchProvider/search/<path> with every bundle entry as a query parameter.
        Uri.Builder uriBuilder = Uri.parse("content://" + packageName + ".SearchProvider").buildUpon().appendPath("search").appendPath(path);
        Iterator keys = this.queryBundle.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            uriBuilder.appendQueryParameter(key, this.queryBundle.getString(key));
        }
        this.searchUri = uriBuilder.build();
        // This first check skips the query when the task was cancelled before it started.
        if (canceled) {
            Log.d(TAG, "Search is canceled for " + packageName);
        } else {
            try {
                Cursor cursor = context.getContentResolver().query(searchUri, null, null, null, null);
                if (cursor != null) {
                    // The second check covers a cancel during the query; the cursor is closed here
                    // because no one else will receive it.
                    if (canceled) {
                        Log.d(TAG, "Search canceled for " + packageName);
                        cursor.close();
                    } else {
                        Log.d(TAG, "Search result received for " + packageName + "with count " + cursor.getCount());
                        // The cursor passes to ResultDelivery, which runs on the main looper and
                        // closes it if it is empty.
                        new Handler(Looper.getMainLooper()).post(new ResultDelivery(this, cursor));
                    }
                }
            } catch (Exception e) {
                // Any exception from the query is only logged and no result is delivered; a null
                // cursor is dropped the same way.
                Log.e("Search", "Search failed for " + packageName + e.getMessage());
            }
        }
    }
}
