/*
 * Names FindResultModel of ServiceRequestHistoryModel as its own type and adds only a
 * serialization version.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestHistoryModelFindResponse extends
        FindResultModel<ServiceRequestHistoryModel> {
    private static final long serialVersionUID = 3900353644295380894L;
}
