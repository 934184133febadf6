/*
 * Base search screen whose action bar SearchView sends submitted queries to performSearch.
 * Selecting the search item creates a filter fragment that the expand listener shows. A submitted
 * query collapses the filter, makes sure a result fragment exists, starts the search through the
 * search manager and makes that fragment the result listener. Subclasses supply only the layout
 * id.
 */
package com.lanrilor.search.ui;

import android.app.SearchManager;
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

public abstract class AbstractSearchActivity extends ActionBarActivity {
    /**
     * Assigned only in onOptionsItemSelected, so performSearch needs the search item to have been
     * selected first.
     */
    SearchFilterFragment filterFragment;
    SearchResultFragment resultFragment;
    private SearchView.OnQueryTextListener queryListener=new QueryListener(this);
    private MenuItemCompat.OnActionExpandListener menuListener=new MenuItemListener(this);

    public final void performSearch(String query)
    {
        Bundle filterBundle = this.filterFragment.buildFilterBundle();
        // Each search collapses the panel without touching the fragment's collapsed flag.
        this.filterFragment.collapseFilter();
        filterBundle.putString("query", query);
        // An existing result fragment is found by tag and reused, so repeated searches share one
        // fragment.
        this.resultFragment = (SearchResultFragment) getFragmentManager().findFragmentByTag("searchResult");
        if (this.resultFragment == null)
        {
            this.resultFragment = new SearchResultFragment();
            getFragmentManager().beginTransaction().add(ViewIds.searchResultContainer, this.resultFragment, "searchResult").commit();
        }
        SearchManager2.getInstance().search(query, getApplicationContext());
        SearchManager2.getInstance().setListener(this.resultFragment);
    }

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is called during onCreate, so a subclass must return it without depending on
        // its own state.
        setContentView(getLayoutId());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.searchMenu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The item's action view must be a SearchView for the casts below.
        View actionView = menu.findItem(ViewIds.searchMenuItem).getActionView();
        ((SearchView) actionView).setOnQueryTextListener(queryListener);
        ((SearchView) actionView).setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.searchMenuItem) {
            // A new filter fragment is made on each selection. menuListener adds it on expand and
            // removes it with the results on collapse.
            this.filterFragment = new SearchFilterFragment();
            MenuItemCompat.setOnActionExpandListener(item, menuListener);
        }

        return super.onOptionsItemSelected(item);
    }
}
