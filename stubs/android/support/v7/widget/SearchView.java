package android.support.v7.widget;

import android.app.SearchableInfo;
import android.content.Context;

/**
 * Stand-in for appcompat's SearchView under its shrunk member names, handing on to the
 * framework's SearchView.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    /** setOnQueryTextListener: the listener hears each submitted query. */
    public void a(final at listener) {
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /** setSearchableInfo */
    public void a(SearchableInfo searchable) {
        setSearchableInfo(searchable);
    }
}
