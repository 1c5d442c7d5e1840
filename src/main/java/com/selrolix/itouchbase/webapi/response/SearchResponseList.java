package com.selrolix.itouchbase.webapi.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic response with a list of Serializable results, initially empty, plus a count and an
 * exceeded flag.
 */
public class SearchResponseList<Pojo extends Serializable> extends BaseWebApiResponse {

    public List<Pojo> results = new ArrayList<>();
    public int resultCount;
    public boolean resultCountExceeded;
}
