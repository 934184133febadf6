package com.lanrilor.ui.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Feedback screen opened by ShakeScreenshotListener with the extra "screenshot_path": shows that
 * screenshot.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView screenshot = new ImageView(this);
        screenshot.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("screenshot_path")));
        setContentView(screenshot);
    }
}
