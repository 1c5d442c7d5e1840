/*
 * Callback contract through which SynchroService's broadcast receiver passes synchro status,
 * online state and web API outcomes to the configured listener.
 */
package com.selrolix.itouchbase.services.synchro;

import com.selrolix.itouchbase.webapi.response.BaseWebApiResponse;
import com.selrolix.itouchbase.webapi.response.ExitCodes;

public interface ISynchroReceiver {
    public void onSynchroStatusChange(SynchroStatus status);

    public void onSynchroServiceOnlineMode(boolean onlineMode);

    public void onSynchroServiceMessage(BaseWebApiResponse.Outcomes outcome, ExitCodes exitcode, String exitMessage);

    public enum SynchroStatus {started, finished, error, paused}
}
