package com.lanrilor.search.ui;

import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ViewIds;
import com.lanrilor.search.SearchManager2;

/**
 * Base search screen. Subclasses give a layout holding searchResultContainer and filterContainer.
 * The menu's searchMenuItem must have a SearchView action view, or the casts below throw.
 */
public abstract class AbstractSearchActivity extends ActionBarActivity {
    SearchFilterFragment filterFragment;
    SearchResultFragment resultFragment;
    private SearchView.OnQueryTextListener queryListener=new QueryListener(this);
    private MenuItemCompat.OnActionExpandListener menuListener=new MenuItemListener(this);

    public final void performSearch(String paramString)
    {
        // filterFragment is set only in onOptionsItemSelected, so this needs the search item to
        // have been selected first.
        Bundle localBundle = this.filterFragment.buildFilterBundle();
        // Rotates the arrow and starts the filter panel's collapse animation as the search begins.
        this.filterFragment.expandFilter();
        localBundle.putString("query", paramString);
        // The result fragment is reused by tag, so repeated searches do not add another one.
        this.resultFragment = ((SearchResultFragment)getFragmentManager().findFragmentByTag("searchResult"));
        if (this.resultFragment == null)
        {
            this.resultFragment = new SearchResultFragment();
            FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
            int i = ViewIds.searchResultContainer;
            SearchResultFragment localSearchResultFragment = this.resultFragment;
            localFragmentTransaction.add(i, localSearchResultFragment, "searchResult").commit();
        }
        SearchManager2 localSearchManager2 = SearchManager2.getInstance();
        Context localContext = getApplicationContext();
        localSearchManager2.search(paramString, localContext);
        SearchManager2.getInstance().setListener(this.resultFragment);
    }

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(getLayoutId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(MenuIds.searchMenu, paramMenu);
        SearchManager localSearchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        View localView = paramMenu.findItem(ViewIds.searchMenuItem).getActionView();
        SearchView.class.cast(localView).setOnQueryTextListener(queryListener);
        SearchView.class.cast(localView).setSearchableInfo(localSearchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() == ViewIds.searchMenuItem) {
            // A new filter fragment is made on each selection. menuListener adds it on expand and
            // removes it with the results on collapse.
            this.filterFragment = new SearchFilterFragment();
            MenuItemCompat.setOnActionExpandListener(paramMenuItem,menuListener);
        }

        return super.onOptionsItemSelected(paramMenuItem);
    }
}
