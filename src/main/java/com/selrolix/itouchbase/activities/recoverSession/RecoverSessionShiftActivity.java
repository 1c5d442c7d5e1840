package com.selrolix.itouchbase.activities.recoverSession;

import android.content.Intent;
import android.os.Bundle;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;

/**
 * This activity implements recovery for a session expired of a shift.
 */
public final class RecoverSessionShiftActivity extends BaseActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is case-sensitive ("shiftOId"). If the extra is absent, null is passed on
        // unchanged.
        final String shiftOid = getIntent().getStringExtra("shiftOId");

        // Set Main Activity
        final Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity receives this intent through
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("shiftOId", shiftOid);
        startActivity(intent);
        finish();
    }

    @Override
    public void updateUI(){
        // no UI for this activity
    }
}
