package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the shrunk MenuItemCompat.OnActionExpandListener: a on expand, b on collapse.
 */
public interface at {
    boolean a(MenuItem item);

    boolean b(MenuItem item);
}
