/*
 * Response wrapper whose payload is a single ServiceRequestInvoiceModel. The payload is kept in
 * this subclass's own field, and the overridden accessors read and write it with that concrete
 * type.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestInvoiceModelResponse extends
        ResponseMessageModel<ServiceRequestInvoiceModel> {
    private static final long serialVersionUID = -1041543106651596393L;
    private ServiceRequestInvoiceModel message;

    @Override
    public ServiceRequestInvoiceModel getMessage() {
        return message;
    }

    @Override
    public void setMessage(ServiceRequestInvoiceModel message) {
        this.message = message;
    }
}
