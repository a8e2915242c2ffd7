package com.dorbevio.vendor.model.newapis;

import java.util.List;

/**
 * Base of the list answers: one page of results and the count of all matches.
 */
public abstract class FindResultModel<M> extends ResponseModel {

    private static final long serialVersionUID = 3368317409873519754L;

    private List<M> results;
    private Integer count;

    public List<M> getResults() {
        return results;
    }

    public Integer getCount() {
        return count;
    }
}
