/*
 * Concrete search screen that only supplies its layout id; onCreate just defers to the base class.
 */
package com.lanrilor.search.ui;

import android.os.Bundle;

import com.lanrilor.core.LayoutIds;

public class SearchActivity extends AbstractSearchActivity {
    @Override
    protected final int getLayoutId() {
        return LayoutIds.searchActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
