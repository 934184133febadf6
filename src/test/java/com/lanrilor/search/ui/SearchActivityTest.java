package com.lanrilor.search.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lanrilor.core.ViewIds;
import com.lanrilor.search.core.StandInSearch;
import com.lanrilor.search.standin.SearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Map<String, SearchProvider> providers;
    private SearchActivity activity;

    @Before
    public void openSearchItem() {
        providers = StandInSearch.register();
        activity = StandInSearch.openSearchItem();
    }

    private String label() {
        return ((TextView) activity.findViewById(ViewIds.filterLabel)).getText().toString();
    }

    @Test
    public void submittedQueryListsMatchingRowsUnderAppHeaders() throws Exception {
        assertTrue(activity.getFragmentManager().findFragmentByTag("hello").isVisible());
        assertEquals("All Apps", label());
        assertEquals(0, StandInSearch.submit(activity, "no such item").getCount());

        ListView list = StandInSearch.submit(activity, "report");
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            // A null convert view gives a fresh view per position; a row that is itself a TextView
            // is read directly, otherwise its title is found under resultTitle.
            shown.add(((TextView) (view instanceof TextView ? view : view.findViewById(ViewIds.resultTitle))).getText().toString());
        }
        assertEquals(Arrays.asList("SDK App", "Quarterly report", "Browser", "Quarterly report", "Lanrilor Inbox", "Quarterly report"), shown);
    }

    /** The stand-in, keeping each cursor it answers with. */
    public static class KeptAnswers extends SearchProvider {
        /**
         * Static, so cursors from every instance Robolectric builds land in one list; it outlives
         * a test, hence the clear before use.
         */
        static final List<Cursor> answers = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            answers.add(cursor);
            return cursor;
        }
    }

    @Test
    public void emptyAndReplacedResultsAreClosedAndAClearedListIsEmpty() throws Exception {
        KeptAnswers.answers.clear();
        for (String pkg : providers.keySet()) {
            Robolectric.buildContentProvider(KeptAnswers.class).create(pkg + ".SearchProvider");
        }
        // Three submits over three providers give nine cursors: 0-2 for "no such item", 3-5 for
        // "report", 6-8 for "travel".
        StandInSearch.submit(activity, "no such item");
        StandInSearch.submit(activity, "report");
        ListView list = StandInSearch.submit(activity, "travel");
        assertEquals(9, KeptAnswers.answers.size());
        for (int i = 0; i < 9; i++) {
            // The empty answers and those replaced by the next query are closed; the last three,
            // which back the shown list, stay open.
            assertEquals(i < 6, KeptAnswers.answers.get(i).isClosed());
        }
        ((CursorAdapter) list.getAdapter()).changeCursor(null);
        // After changeCursor(null) the adapter has no cursor, so it shows no rows and no headers.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void collapsingTheSearchItemBeforeASearchRemovesTheFilterPanel() {
        Toolbar actionBar = activity.getWindow().getDecorView().findViewById(com.android.internal.R.id.action_bar);
        actionBar.getMenu().findItem(ViewIds.searchMenuItem).collapseActionView();
        // Runs the queued main-thread work, so the fragment change has happened before the lookup.
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("hello"));
    }

    @Test
    public void allAppsChecksAndLocksTheOtherBoxes() {
        CheckBox all = activity.findViewById(ViewIds.allAppsCheckBox);
        List<CheckBox> others = Arrays.asList((CheckBox) activity.findViewById(ViewIds.browserCheckBox),
                activity.findViewById(ViewIds.contentLockerCheckBox), activity.findViewById(ViewIds.contentLockerTitleCheckBox));
        // This first click frees the other boxes, each left unchecked; the second click below
        // checks and locks them again.
        all.performClick();
        for (CheckBox box : others) {
            assertEquals(Arrays.asList(false, true), Arrays.asList(box.isChecked(), box.isEnabled()));
        }
        // Clicking again checks every other box and disables it.
        all.performClick();
        for (CheckBox box : others) {
            assertEquals(Arrays.asList(true, false), Arrays.asList(box.isChecked(), box.isEnabled()));
        }
        assertEquals("All Apps", label());
    }

    @Test
    public void filterLabelNamesTheCheckedAppsOrAllApps() {
        SearchFilterFragment filter = (SearchFilterFragment) activity.getFragmentManager().findFragmentByTag("hello");
        CheckBox browser = activity.findViewById(ViewIds.browserCheckBox);
        CheckBox locker = activity.findViewById(ViewIds.contentLockerCheckBox);
        ((CheckBox) activity.findViewById(ViewIds.allAppsCheckBox)).performClick();
        browser.performClick();
        locker.performClick();
        // The label joins the checked boxes' texts with no separator.
        assertEquals("Example Browser" + locker.getText(), label());
        // Each checked app's package is followed by a comma, the last one included.
        assertEquals("com.lanrilor.browser,com.lanrilor.contentlocker,", filter.buildFilterBundle().getString("packageNames"));
        browser.performClick();
        assertEquals(locker.getText().toString(), label());
        locker.performClick();
        // With no box checked, the label falls back to "All Apps" and packageNames to "All
        // Packages".
        assertEquals("All Apps", label());
        assertEquals("All Packages", filter.buildFilterBundle().getString("packageNames"));
    }

    @Test
    public void tappedRowStartsItsIntentInItsAppAndOwnRowsNothing() throws Exception {
        String own = activity.getPackageName();
        ContentValues ownRow = new ContentValues();
        ownRow.put("title", "Own report");
        ownRow.put("package_name", own);
        ownRow.put("intentString", "action~android.intent.action.VIEW");
        providers.values().iterator().next().insert(Uri.EMPTY, ownRow);

        ListView list = StandInSearch.submit(activity, "report");
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (!list.getAdapter().isEnabled(i)) {
                continue;
            }
            String pkg = ((Cursor) list.getItemAtPosition(i)).getString(7);
            list.performItemClick(null, i, 0);
            // Pops the intent of the next started activity; null when the click started none.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.add(pkg);
            if (pkg.equals(own)) {
                assertNull(started);
                continue;
            }
            assertEquals(pkg, started.getPackage());
            assertEquals(new ComponentName(pkg, pkg + ".ItemActivity"), started.getComponent());
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(new HashSet<String>(Arrays.asList(Intent.CATEGORY_DEFAULT, Intent.CATEGORY_BROWSABLE, "com.lanrilor.category.Search")),
                    started.getCategories());
            assertEquals(Uri.parse("content://" + pkg + "/items/1"), started.getData());
            assertEquals("Reports", started.getStringExtra("folder"));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // One row per provider plus the own row.
        assertEquals(4, opened.size());
        assertTrue(opened.contains(own) && opened.containsAll(providers.keySet()));
    }
}
