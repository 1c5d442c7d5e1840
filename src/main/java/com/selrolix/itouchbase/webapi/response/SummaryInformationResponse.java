package com.selrolix.itouchbase.webapi.response;

/**
 * Response with four counters: today's tasks, and tickets executing, being taken in charge or
 * suspended.
 */
public class SummaryInformationResponse extends BaseWebApiResponse {

    public long todayTasksCount;
    public long executingTicketsCount;
    public long takingInChargeTicketsCount;
    public long suspendedTicketsCount;
}
