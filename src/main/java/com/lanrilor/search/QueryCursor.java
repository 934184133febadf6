/*
 * Wraps a Cursor and carries the SearchQuery beside it; every Cursor call goes through
 * CursorWrapper to the wrapped cursor.
 */
package com.lanrilor.search;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class QueryCursor extends CursorWrapper
{

    public QueryCursor(Cursor cursor, SearchQuery query)
    {
        super(cursor);
        this.query = query;
    }

    public final SearchQuery getQuery()
    {
        return query;
    }

    private SearchQuery query;
}
