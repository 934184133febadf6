package android.support.v7.widget;

/**
 * Stand-in for the shrunk SearchView.OnQueryTextListener: a(query) is told of a submitted query.
 */
public interface at {
    boolean a(String query);
}
