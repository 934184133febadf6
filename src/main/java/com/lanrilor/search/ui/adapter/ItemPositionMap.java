/*
 * Places section headers among a cursor's rows. loadPositions records the list position of one
 * header per distinct item value, placed just before that value's first row. The other methods
 * read this map to tell headers from rows, to convert list positions to cursor positions and to
 * label headers.
 */
package com.lanrilor.search.ui.adapter;

import android.database.Cursor;

import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class ItemPositionMap
{
    protected int initialOffset;
    protected LinkedHashMap positions;

    public ItemPositionMap()
    {
        initialOffset = 9;
        positions = new LinkedHashMap();
    }

    public abstract int getExtraCount();
    public abstract Object readItem(Cursor cursor);

    public final int adjustForExtras(int position)
    {
        return !positions.containsKey(position) ? position : position + 1;
    }

    public abstract String formatItem(Object item);

    public final void loadPositions(Cursor cursor)
    {
        positions.clear();
        int curPos = 0;
        int mappingCount = 0;
        // an extra entry is placed before the first row of each new item value
        for(cursor.moveToPosition(-1); cursor.moveToNext();)
        {
            Object item = readItem(cursor);
            if(!positions.containsValue(item))
            {
                // Rows A, A, B give header keys 0 and 3, so the list runs header A, row 0, row 1,
                // header B, row 2, and list position 4 is cursor row 2.
                positions.put(curPos + mappingCount, item);
                mappingCount++;
            }
            curPos++;
        }

    }

    public final int toCursorPosition(int position)
    {
        int count = 0;
        Iterator iterator = positions.keySet().iterator();
        do
        {

            // Keys were inserted in ascending order, so counting stops at the first header not
            // below the position; the count is the number of headers in front of it.
            if(!iterator.hasNext() || position <= ((Integer)iterator.next()).intValue())
                break;
            count++;
        } while(true);
        return position - count;
    }

    public final Object getItemAt(int position)
    {
        Object item = positions.get(position);
        if(item == null)
            return "unknown";
        else
            return formatItem(item);
    }
}
