/*
 * Keeps a list of item rows, filled in onCreate and grown by insert; query copies each matching
 * row, adds its id, package, app name and formatted intent string, and emits the values in
 * IntentParser.columnNames order.
 */
package com.lanrilor.search.standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lanrilor.search.core.AbstractSearchProvider;
import com.lanrilor.search.intent.IntentParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the search provider of another app (content://<package>.SearchProvider/search/<path>
 * ?query=...): those apps are other programs. It holds a small table of items and answers a query
 * with the items whose title or subtitle contains the query text (any case), in
 * IntentParser.columnNames: package_name is the authority's package unless the item names one,
 * app_name is the path, and "%1$s" in an intentString stands for the package. insert adds an item.
 */
public class SearchProvider extends AbstractSearchProvider {
    private final List<ContentValues> items = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        item("Quarterly report", "Figures for the third quarter", 1420113600000L, "Reports", "Starred", "12 KB",
                "action~android.intent.action.VIEW;category~android.intent.category.DEFAULT,android.intent.category.BROWSABLE;"
                        + "data~content://%1$s/items/1;package~%1$s;classname~%1$s.ItemActivity;"
                        + "extra~itemId=1=java.lang.Integer,size=12288=java.lang.Long,starred=true=java.lang.Boolean,folder=Reports=java.lang.String");
        item("Team meeting", "Agenda and notes", 1420027200000L, "Calendar", "", "",
                "action~android.intent.action.VIEW;category~android.intent.category.DEFAULT;package~%1$s;classname~%1$s.ItemActivity;"
                        + "extra~itemId=2=java.lang.Integer");
        item("Travel policy", "Rules for booking trips", 1419508800000L, "Policies", "", "40 KB",
                "action~android.intent.action.VIEW;data~content://%1$s/items/3;package~%1$s");
        return true;
    }

    private void item(String title, String subtitle, long date, String info, String label, String note, String intentString) {
        ContentValues item = new ContentValues();
        item.put("title", title);
        item.put("subtitle", subtitle);
        item.put("date", date);
        item.put("id_path", info);
        item.put("extra", label);
        item.put("sized", note);
        item.put("intentString", intentString);
        items.add(item);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String authority = uri.getAuthority();
        // For the authority "com.example.app.SearchProvider", cutting off the suffix leaves
        // "com.example.app".
        String packageName = authority.substring(0, authority.length() - ".SearchProvider".length());
        // A missing query parameter becomes the text "null" here, not an error.
        String text = String.valueOf(uri.getQueryParameter("query")).toLowerCase(Locale.ROOT);
        MatrixCursor cursor = new MatrixCursor(IntentParser.columnNames);
        for (int i = 0; i < items.size(); i++) {
            ContentValues row = new ContentValues(items.get(i));
            if (!(row.getAsString("title") + "\n" + row.getAsString("subtitle")).toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            row.put("_id", i + 1);
            if (!row.containsKey("package_name")) {
                row.put("package_name", packageName);
            }
            row.put("app_name", uri.getLastPathSegment());
            row.put("intentString", String.format(Locale.ROOT, String.valueOf(row.getAsString("intentString")), row.getAsString("package_name")));
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : IntentParser.columnNames) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        items.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(items.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
