/*
 * Request body for a paged entity search: a list of SearchCriteria conditions, the page number and
 * size, a flag to skip paging, and the entity type to search. All fields are boxed, so null means
 * not set, distinct from 0 or false, and no defaults or range checks are applied here.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class EntitySearchRequest extends MessageModel {

    private static final long serialVersionUID = 3710729309283532660L;

    private List<SearchCriteria> searchCriteriaList;
    private Integer pageNumber;
    private Integer pageSize;
    private Boolean skipPagination;
    private Integer entityType;

    public void setSearchCriteriaList(List<SearchCriteria> searchCriteriaList) {
        this.searchCriteriaList = searchCriteriaList;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setSkipPagination(Boolean skipPagination) {
        this.skipPagination = skipPagination;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public void setEntityType(Integer entityType) {
        this.entityType = entityType;
    }
}
