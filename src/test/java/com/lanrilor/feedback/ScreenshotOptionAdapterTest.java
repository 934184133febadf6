/*
 * Checks ScreenshotOptionAdapter with three options whose last item is flagged true: only the
 * first two are exposed. For each of them, the row view and the drop-down view both put the label
 * in the optionLabel text view. A one-item list whose item is flagged false still shows that item,
 * so the flag, not the position, decides what is dropped.
 */
package com.lanrilor.feedback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrilor.core.WidgetResIds;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotOptionAdapterTest {

    @Test
    public void listsAllLabelsButTheLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        ScreenshotOptionAdapter adapter = new ScreenshotOptionAdapter(activity, Arrays.asList(
                new OptionItem("Bug", false), new OptionItem("Idea", false), new OptionItem("Other", true)));
        spinner.setAdapter(adapter);

        // The spinner takes its count from the adapter, so the flagged third item is not counted.
        assertEquals(2, spinner.getCount());
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter build a fresh view for each position.
            TextView row = adapter.getView(i, null, spinner).findViewById(WidgetResIds.optionLabel);
            TextView dropDown = adapter.getDropDownView(i, null, spinner).findViewById(WidgetResIds.optionLabel);
            assertEquals(i == 0 ? "Bug" : "Idea", row.getText().toString());
            // The drop-down view must show the same label as the closed row.
            assertEquals(row.getText().toString(), dropDown.getText().toString());
        }

        adapter = new ScreenshotOptionAdapter(activity, Collections.singletonList(new OptionItem("Only", false)));
        assertEquals(1, adapter.getCount());
        assertEquals("Only", ((TextView) adapter.getView(0, null, spinner).findViewById(WidgetResIds.optionLabel)).getText().toString());
    }
}
