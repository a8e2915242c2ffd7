/*
 * Binds FindResultModel to ServiceRequestModel, adding no members of its own.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestModelFindResponse extends FindResultModel<ServiceRequestModel> {

    private static final long serialVersionUID = -2297462904616722301L;

}
