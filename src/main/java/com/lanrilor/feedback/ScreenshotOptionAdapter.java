/*
 * Backs a spinner-style list of OptionItem rows. Both the closed view and the drop-down rows come
 * from one createView method, which inflates or reuses an option row layout and sets its text to
 * the item's label. The adapter keeps its own reference to the list passed in, and getCount hides
 * the last item from display.
 */
package com.lanrilor.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrilor.core.ItemLayoutResIds;
import com.lanrilor.core.WidgetResIds;

import java.util.List;

public final class ScreenshotOptionAdapter extends ArrayAdapter 
{
    private List items;
    private Context context;
    LayoutInflater inflater;

    public ScreenshotOptionAdapter(Context context, List items)
    {
        // Resource id 0 is passed because this adapter inflates its own rows instead of letting
        // ArrayAdapter do it.
        super(context, 0, items);
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createView(int position, View convertView, ViewGroup parent)
    {
        // A recycled convertView is reused as it is; only the label text is rewritten.
        View view = convertView;
        if(view == null)
            view = inflater.inflate(ItemLayoutResIds.optionItem, parent, false);

        OptionItem item = (OptionItem) items.get(position);

        TextView labelView = (TextView)view.findViewById(WidgetResIds.optionLabel);
        labelView.setText(item.getLabel());

        return view;
    }

    public final int getCount() 
    {
        // Hides the last item, so 4 items show as 3 rows. A list of exactly one item still shows
        // that item, and an empty list shows none.
        return super.getCount() > 1 ? super.getCount() - 1 : super.getCount();
    }

    public final View getDropDownView(int position, View convertView, ViewGroup parent) 
    {
        return createView(position, convertView, parent);
    }

    public final long getItemId(int position) 
    {
        return super.getItemId(position);
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        return createView(position, convertView, parent);
    }
}
