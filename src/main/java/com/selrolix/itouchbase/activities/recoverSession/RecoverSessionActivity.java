package com.selrolix.itouchbase.activities.recoverSession;

import android.content.Intent;
import android.os.Bundle;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.services.SessionExpiredService;

/**
 * This activity should implement "Recover Session" intent.
 * All code written in this activity should be called when an user start "Recover Session" intent in when session was expired for the current operator.
 *
 */
public final class RecoverSessionActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches open the main activity; the service is stopped first only when the session
        // has not expired.
        if (!LoginManager.isSessionExpired()) {
            SessionExpiredService.stop(this);
            setupSessionExpiredActivity();
        } else {
            setupSessionExpiredActivity();
        }
    }

    private void setupSessionExpiredActivity(){
        // Set Main Activity
        final Intent intent = new Intent(this, App.getInstance().getMainActivityClass());
        // CLEAR_TOP removes any activities above an existing main activity instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // The last activity class is cleared after the start, and finish leaves nothing of this
        // screen on the back stack.
        App.getInstance().setLastActivityClass(null);
        finish();
    }

    @Override
    public void updateUI() {
        // no UI for this activity
    }
}
