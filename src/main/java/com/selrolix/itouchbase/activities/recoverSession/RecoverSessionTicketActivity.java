package com.selrolix.itouchbase.activities.recoverSession;

import android.content.Intent;
import android.os.Bundle;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;

/**
 * This activity implements recovery for a session expired of a ticket.
 */
public final class RecoverSessionTicketActivity extends BaseActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is case-sensitive ("ticketOId"). If the extra is absent, null is passed on
        // unchanged.
        final String ticketOid = getIntent().getStringExtra("ticketOId");

        // Set Main Activity
        final Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity receives this intent through
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ticketOId", ticketOid);
        startActivity(intent);
        finish();
    }

    @Override
    public void updateUI(){
        // no UI for this activity
    }
}
