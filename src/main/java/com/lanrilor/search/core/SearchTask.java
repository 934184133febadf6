package com.lanrilor.search.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;

/**
 * Runs one provider query on an executor thread. A non-null cursor is posted to the main thread.
 */
public class SearchTask implements Runnable {
    private static final String TAG = SearchTask.class.getName();
    private volatile boolean canceled;
    private final Context context;
    final Bundle queryBundle;
    private Uri searchUri;

    public SearchTask(Bundle paramBundle, Context paramContext) {
        this.queryBundle = paramBundle;
        this.context = paramContext;
    }

    public final void cancel() {
        this.canceled = true;
    }

    @Override
    public void run() {
        String str1 = this.queryBundle.getString("packageNames");
        String str2 = this.queryBundle.getString("path");
        Log.d(TAG, "Starting search for " + str1);
        // Queries content://<package>.SearchProvider/search/<path> with every bundle entry as a query parameter.
        Uri.Builder localBuilder = Uri.parse("content://" + str1 + ".SearchProvider").buildUpon().appendPath("search").appendPath(str2);
        Iterator localIterator = this.queryBundle.keySet().iterator();
        while (localIterator.hasNext()) {
            String str4 = (String) localIterator.next();
            localBuilder.appendQueryParameter(str4, this.queryBundle.getString(str4));
        }
        this.searchUri = localBuilder.build();
        // Checked before the query so a task cancelled while queued never calls the provider.
        if (canceled) {
            Log.d(TAG, "Search is canceled for " + str1);
        } else {
            try {
                ContentResolver localContentResolver = context.getContentResolver();
                Cursor localCursor = localContentResolver.query(searchUri, null, null, null, null);
                // A null cursor delivers nothing.
                if (localCursor != null) {
                    // Checked again because the query may take long. A cancelled result's cursor
                    // is closed here since nothing else receives it.
                    if (canceled) {
                        Log.d(TAG, "Search canceled for " + str1);
                        localCursor.close();
                    } else {
                        Log.d(TAG, "Search result received for " + str1 + "with count " + localCursor.getCount());
                        // The cursor now belongs to ResultDelivery.
                        new Handler(Looper.getMainLooper()).post(new ResultDelivery(this, localCursor));
                    }
                }
            } catch (Exception localException) {
                // Any query exception is only logged and no result is delivered.
                String str3 = "Search";
                StringBuilder localStringBuilder = new StringBuilder().append("Search failed for ").append(str1);
                String str5 = localException.getMessage();
                Log.e(str3, localStringBuilder.append(str5).toString());
            }
        }
    }
}
