/*
 * Callback through which SearchManager2.deliverResults hands over result cursors.
 */
package com.lanrilor.search;

import android.database.Cursor;

public interface SearchListener
{

    public abstract void onResults(Cursor cursor);
}
