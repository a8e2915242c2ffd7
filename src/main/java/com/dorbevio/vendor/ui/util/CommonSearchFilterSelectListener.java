package com.dorbevio.vendor.ui.util;

import com.dorbevio.vendor.model.newapis.SearchCriteria;

import java.util.List;

/**
 * Callback of the report filter dialogs. The submitted criteria list may be empty.
 */
public interface CommonSearchFilterSelectListener {

    void onCommonDkManagementSearchFilter(List<SearchCriteria> searchCriteriaList);

    void clearFilter();
}
