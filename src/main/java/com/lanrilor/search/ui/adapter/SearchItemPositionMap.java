/*
 * Section headers keyed on the string in cursor column 8, one extra list entry per header, each
 * labelled with that string.
 */
package com.lanrilor.search.ui.adapter;

import android.database.Cursor;

public final class SearchItemPositionMap extends ItemPositionMap
{
    public SearchItemPositionMap()
    {
    }

    public final int getExtraCount()
    {
        return positions.size();
    }

    public final String formatItem(Object item) {
        return item.toString();
    }

    public final Object readItem(Cursor cursor) {
        return cursor.getString(8);
    }
}
