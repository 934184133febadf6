package com.lanrilor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilor.admin.htc.HtcActivity;
import com.lanrilor.search.core.StandInSearch;
import com.lanrilor.search.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a screen of the app under Robolectric as the system would (create, start, resume) and
 * prints what it shows. Not part of the test suite: the README's start commands run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void htcActivity() {
        print(Robolectric.buildActivity(HtcActivity.class).setup().get());
    }

    /** With the provider stand-in for the searched apps: opens the search item, submits "report". */
    @Test
    public void searchActivity() throws Exception {
        StandInSearch.register();
        SearchActivity activity = StandInSearch.openSearchItem();
        print(activity);
        System.out.println("== submit \"report\"");
        ListView list = StandInSearch.submit(activity, "report");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            print(list.getAdapter().getView(i, null, list), i + ". ");
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
