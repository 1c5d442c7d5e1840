/*
 * Carries the last sync time, lastSynch, for a navigation tag sync. It is null until set.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;
import java.util.Date;

public class SyncNavigationTagRequest extends BaseWebApiRequest implements Serializable {
  private Date lastSynch;

  public Date getLastSynch() {
    return lastSynch;
  }

  public void setLastSynch(Date lastSynch) {
    this.lastSynch = lastSynch;
  }
}
