/*
 * Response wrapper whose payload is a single ServiceRequestModel. The payload is held in this
 * subclass's own field, and the overridden getMessage and setMessage use that type directly.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestModelResponse extends ResponseMessageModel<ServiceRequestModel> {
    private static final long serialVersionUID = -2116279115282992755L;
    private ServiceRequestModel message;

    @Override
    public ServiceRequestModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(ServiceRequestModel message) {
        this.message = message;
    }

}
