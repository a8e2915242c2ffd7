/*
 * Response wrapper whose payload is a single ServiceRequestHistoryModel. The payload sits in this
 * subclass's own field, and the overridden getMessage and setMessage read and write it without
 * casts.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestHistoryModelResponse extends
        ResponseMessageModel<ServiceRequestHistoryModel> {
    private static final long serialVersionUID = -7776895297856793682L;
    private ServiceRequestHistoryModel message;

    @Override
    public ServiceRequestHistoryModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(ServiceRequestHistoryModel message) {
        this.message = message;
    }

}
