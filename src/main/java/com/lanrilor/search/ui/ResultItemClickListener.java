/*
 * Opens a tapped search result in its source app. Items from this app's own package are ignored;
 * others get their stored intent string parsed, the package forced to the result's package, a
 * new-task flag and a search category added, and a missing target activity is only logged.
 */
package com.lanrilor.search.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lanrilor.search.SearchManager2;
import com.lanrilor.search.intent.IntentParser;

final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultFragment fragment;

    ResultItemClickListener(SearchResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Cursor cursor = (Cursor) this.fragment.adapter.getItem(position);
        // Column 7 is package_name, column 10 is intentString.
        String packageName = cursor.getString(7);

        // An equal package means the result came from this app, and the tap does nothing.
        if (!SearchManager2.getInstance().getPackageName().equals(packageName)) {
            Intent intent = IntentParser.parseIntent(cursor.getString(10));
            // Overrides any package given in the intent string.
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("com.lanrilor.category.Search");
            try {
                this.fragment.startActivity(intent);
            }catch (ActivityNotFoundException e) {
                Log.d("Log", "unable to open this" + e.getMessage());
            }
        }
    }
}
