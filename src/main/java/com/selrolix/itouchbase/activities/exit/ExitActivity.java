package com.selrolix.itouchbase.activities.exit;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ends the application. BaseActivity.exitApplication starts it in a new task that clears every
 * other activity; it shows nothing and removes that task at once.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishAndRemoveTask();
    }
}
