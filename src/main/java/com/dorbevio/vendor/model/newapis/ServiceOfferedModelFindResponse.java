/*
 * Find-result wrapper for ServiceOfferedModel items, adding nothing to FindResultModel.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceOfferedModelFindResponse extends FindResultModel<ServiceOfferedModel> {

    private static final long serialVersionUID = -8139635778442053329L;
}
