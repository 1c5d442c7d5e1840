package com.selrolix.itouchbase.webapi.response;

import java.io.Serializable;

/**
 * Generic response wrapping one Serializable result, null when none is set.
 */
public class SearchResponseInstance<Pojo extends Serializable> extends BaseWebApiResponse {

    public Pojo result;
}
