/*
 * Names FindResultModel of ServiceRequestInvoiceModel as its own type and adds only a
 * serialization version.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestInvoiceModelFindResponse extends
        FindResultModel<ServiceRequestInvoiceModel> {
    private static final long serialVersionUID = 2579996957853454655L;
}
