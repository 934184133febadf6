/*
 * Makes a CursorAdapter show header entries from an ItemPositionMap between its rows. Each cursor
 * swap rebuilds the header map first. getCount then adds the headers to the row count. The
 * position methods ask the map whether a list position is a header (view type 0) or a row (view
 * type 1), and which cursor row a row position maps to.
 */
package com.lanrilor.search.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.lanrilor.core.LayoutIds;

public abstract class PositionMappedCursorAdapter extends CursorAdapter
{
    private Context context;
    private ItemPositionMap positionMap;
    private Cursor currentCursor = null;

    public PositionMappedCursorAdapter(Context context, ItemPositionMap itemPositionMap) {
        super(context, null, 0);
        this.context = context;
        this.positionMap = itemPositionMap;
    }

    private View createTextView(Object item, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.searchSectionHeader, viewGroup, false);
        ((TextView) view).setText(item != null ? item.toString() : "");
        return view;
    }

    public void changeCursor(Cursor cursor) {
        // Going through the overridden swapCursor rebuilds the headers for the new cursor before
        // the old cursor is closed.
        Cursor oldCursor = swapCursor(cursor);
        if(oldCursor != null)
            oldCursor.close();
    }

    public int getCount() {
        return positionMap != null ? super.getCount() + positionMap.getExtraCount() : super.getCount();
    }

    public Object getItem(int position) {
        return getItemViewType(position) == 1 && positionMap != null ? super.getItem(positionMap.toCursorPosition(position)) : super.getItem(position);
    }

    public long getItemId(int position) {
        return getItemViewType(position) == 1 && positionMap != null ? super.getItemId(positionMap.toCursorPosition(position)) : super.getItemId(position);
    }

    public int getItemViewType(int position) {
        // A header key makes adjustForExtras return position + 1, so only headers get type 0; with
        // no map every entry is a row.
        return positionMap == null || position == positionMap.adjustForExtras(position) ? 1 : 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 1) {
            Cursor cursor = (Cursor) getItem(position);
            if (positionMap != null) {
                if (cursor == null)
                    return createTextView(positionMap.getItemAt(position), viewGroup);
                int cursorPosition = positionMap.toCursorPosition(position);
                // super.getView receives the cursor position, moves the cursor there again and
                // throws if that move fails, then binds the row.
                cursor.moveToPosition(cursorPosition);
                position = cursorPosition;
            }
            return super.getView(position, view, viewGroup);
        }
        if (positionMap != null) {
            // A new header view is inflated on every call; the recycled view passed in is not
            // reused.
            return createTextView(positionMap.getItemAt(position), viewGroup);
        } else {
            return view;
        }
    }

    public int getViewTypeCount() {
        // Every value from getItemViewType, 0 or 1, must stay below this count.
        return 2;
    }

    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    public Cursor swapCursor(Cursor cursor)
    {
        // Headers are rebuilt before the swap so that getCount and the view types already match
        // the new cursor when observers are notified. No cursor leaves no headers.
        if(positionMap != null && cursor != null)
            positionMap.loadPositions(cursor);
        else if(positionMap != null)
            positionMap.positions.clear();
        return super.swapCursor(cursor);
    }
}
