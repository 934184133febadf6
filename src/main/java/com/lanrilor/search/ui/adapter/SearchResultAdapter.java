/*
 * Shows search result rows under section headers and grows the list as more results for the same
 * query arrive. appendCursor either merges a new QueryCursor after the current rows or replaces
 * them, and each swap rebuilds the headers over the whole combined cursor. newView inflates a row
 * with a slide-and-fade entrance, and bindView fills its text fields from fixed cursor columns.
 */
package com.lanrilor.search.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.lanrilor.core.LayoutIds;
import com.lanrilor.core.ViewIds;
import com.lanrilor.search.QueryCursor;
import com.lanrilor.search.SearchQuery;
import com.lanrilor.search.ui.SearchResultFragment;

public final class SearchResultAdapter extends PositionMappedCursorAdapter
{
    private SparseBooleanArray checkedItems;
    private Context context;
    private SearchResultFragment host;
    private LayoutInflater inflater;
    /**
     * Cursor position of the last newly inflated row; starting at -1 makes the first row slide in
     * from below.
     */
    private int lastPosition;
    /**
     * Query whose results are showing; a new cursor is merged only when its query equals this one.
     */
    private SearchQuery searchKey;

    public SearchResultAdapter(SearchResultFragment host, Context context, ItemPositionMap itemPositionMap)
    {
        super(context, itemPositionMap);
        lastPosition = -1;
        this.host = host;
        checkedItems = new SparseBooleanArray();
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }

    /**
     * The cursor must be a QueryCursor. If the same query is already showing, the new rows are
     * merged after the old ones. Otherwise the old results are replaced and closed.
     */
    public final void appendCursor(Cursor cursor)
    {
        Cursor mergeCursor = null;
        Cursor orig = getCursor();
        QueryCursor queryCursor = (QueryCursor) cursor;
        // The first cursor sets the current query, and with no cursor showing yet it is not
        // merged.
        if(searchKey == null)
            searchKey = queryCursor.getQuery();
        // The MergeCursor puts the old rows first, so existing positions keep their place; the
        // swap then rebuilds headers across both cursors.
        if(orig != null && searchKey.equals(queryCursor.getQuery()))
            mergeCursor = new MergeCursor(new Cursor[]{
                orig, cursor
            });
        else
            searchKey = queryCursor.getQuery();
        if(mergeCursor == null)
            mergeCursor = cursor;
        // swapCursor leaves the old cursor open, which the MergeCursor still reads from; a replaced
        // one is closed.
        Cursor oldCursor = swapCursor(mergeCursor);
        if(oldCursor != null && mergeCursor == cursor)
            oldCursor.close();
        notifyDataSetChanged();
    }

    public final void bindView(View view, Context context, Cursor cursor)
    {
        TextView titleView = (TextView)view.findViewById(ViewIds.resultTitle);
        TextView textView = (TextView)view.findViewById(ViewIds.resultText);
        TextView timeView = (TextView)view.findViewById(ViewIds.resultTime);
        TextView infoView = (TextView)view.findViewById(ViewIds.resultInfo);
        TextView noteView = (TextView)view.findViewById(ViewIds.resultNote);
        TextView labelView = (TextView)view.findViewById(ViewIds.resultLabel);
        titleView.setText(cursor.getString(1));
        textView.setText(cursor.getString(2));
        // Column 3 is read as epoch milliseconds and formatted by DateUtils relative to the
        // current date.
        timeView.setText(DateUtils.getRelativeTimeSpanString(context, cursor.getLong(3)).toString());
        String value = cursor.getString(4);
        // An empty or null string hides the view. Any other value shows it.
        infoView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        infoView.setText(value);
        // Column 6 feeds the note view and column 5 the label view, each hidden when empty.
        value = cursor.getString(6);
        noteView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        noteView.setText(value);
        value = cursor.getString(5);
        labelView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        labelView.setText(value);
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        // CursorAdapter calls newView only when no recycled row view is available, so the entrance
        // animation plays only for freshly inflated rows.
        int position = cursor.getPosition();
        View view = inflater.inflate(LayoutIds.searchResultItem, viewGroup, false);

        AnimationSet animSet = new AnimationSet(true);
        // A row at a higher cursor position than the last inflated one starts 100 px below its
        // place, otherwise 100 px above; both slide to 0 while fading in over 700 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, position > lastPosition ? 100F : -100F, 0.0F);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        animSet.addAnimation(translateAnimation);
        animSet.addAnimation(alphaAnimation);
        animSet.setDuration(700L);
        view.startAnimation(animSet);

        lastPosition = position;
        return view;
    }
}
