package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for appcompat's SearchView and its OnQueryTextListener, on the framework's SearchView
 * (whose setSearchableInfo serves as it is).
 */
public class SearchView extends android.widget.SearchView {

    /** appcompat's SearchView.OnQueryTextListener, with the member the app implements. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
    }

    public SearchView(Context context) {
        super(context);
    }

    /** The listener hears each submitted query. */
    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }
}
