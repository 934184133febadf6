package com.lanrilor.admin.htc;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtcActivityTest {

    @Test
    public void showsItsVersionLine() {
        HtcActivity activity = Robolectric.buildActivity(HtcActivity.class).setup().get();

        TextView version = activity.findViewById(R.id.versionText);
        assertEquals("Version 1.0", version.getText().toString());
    }
}
