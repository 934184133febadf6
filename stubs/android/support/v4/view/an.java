package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the shrunk MenuItemCompat, handing on to the framework's MenuItem.
 */
public final class an {
    /** setOnActionExpandListener */
    public static MenuItem a(MenuItem item, final at listener) {
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.a(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.b(menuItem);
            }
        });
    }
}
