package com.lanrilor.ui.activity;

import android.app.Activity;

/**
 * Feedback screen opened by ShakeScreenshotListener with the extra "screenshot_path".
 */
public class FeedbackActivity extends Activity {
}
