package com.lanrilor.search.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lanrilor.search.SearchManager2;
import com.lanrilor.search.intent.IntentParser;

/**
 * Opens the clicked result in the app that returned it.
 */
final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final SearchResultFragment fragment;

    ResultItemClickListener(SearchResultFragment paramSearchResultFragment) {
        this.fragment = paramSearchResultFragment;
    }

    @Override
    public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
        Cursor localCursor = (Cursor) this.fragment.adapter.getItem(paramInt);
        SearchManager2 localSearchManager2 = SearchManager2.getInstance();
        // Column 7 is package_name, column 10 is intentString.
        String str2 = localCursor.getString(7);

        // Rows from the manager's own package open nothing.
        if (!localSearchManager2.getPackageName().equals(str2)) {
            Intent localIntent = IntentParser.parseIntent(localCursor.getString(10));
            // The row's package overrides any package in intentString.
            localIntent.setPackage(str2);
            localIntent.addFlags(268435456);
            // Unless intentString names a class, the target activity must declare this category in
            // its intent filter to match.
            localIntent.addCategory("com.lanrilor.category.Search");
            try {
                this.fragment.startActivity(localIntent);
            }catch (ActivityNotFoundException localActivityNotFoundException2) {
                Log.d("Log", "unable to open this" + localActivityNotFoundException2.getMessage());
            }
        }
    }
}
