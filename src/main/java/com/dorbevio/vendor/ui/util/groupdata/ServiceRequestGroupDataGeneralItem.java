/*
 * Always reports TYPE_GENERAL, so adapters that switch on getType() give it the content layout
 * rather than the header one; the request stays null until setServiceRequestModel runs.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.newapis.ServiceRequestModel;

/**
 * General row of a date-grouped list, holding one ServiceRequestModel.
 */
public class ServiceRequestGroupDataGeneralItem extends GroupDataListItem {

    private ServiceRequestModel serviceRequestModel;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public ServiceRequestModel getServiceRequestModel() {
        return serviceRequestModel;
    }

    public void setServiceRequestModel(ServiceRequestModel serviceRequestModel) {
        this.serviceRequestModel = serviceRequestModel;
    }
}
