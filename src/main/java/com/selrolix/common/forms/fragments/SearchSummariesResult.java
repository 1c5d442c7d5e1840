/*
 * A serializable result that exposes its list of serializable summary beans.
 */
package com.selrolix.common.forms.fragments;

import java.io.Serializable;
import java.util.List;

public interface SearchSummariesResult<Bean extends Serializable> extends Serializable {
    List<Bean> getSummaries();
}
