/*
 * Carries one contractor id for a summary information request. It reads as 0 when never set.
 */
package com.selrolix.itouchbase.webapi.request;

import java.io.Serializable;

public class SummaryInformationRequest extends BaseWebApiRequest implements Serializable {
  private long contractorOId;

  public long getContractorOId() {
    return contractorOId;
  }

  public void setContractorOId(long contractorOId) {
    this.contractorOId = contractorOId;
  }
}
