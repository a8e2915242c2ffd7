/*
 * Response wrapper that stores one ServiceOfferedModel in its own message field, meeting the
 * abstract getter and setter of ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceOfferedModelResponse extends ResponseMessageModel<ServiceOfferedModel> {

    private static final long serialVersionUID = -2526580227347406858L;
    private ServiceOfferedModel message;

    public ServiceOfferedModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(ServiceOfferedModel message) {
        this.message = message;

    }
}
