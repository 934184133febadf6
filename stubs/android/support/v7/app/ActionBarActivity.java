package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat's ActionBarActivity (gone from the served appcompat): a FragmentActivity
 * whose action bar is the framework's, given by the activity's theme.
 */
public class ActionBarActivity extends FragmentActivity {
}
