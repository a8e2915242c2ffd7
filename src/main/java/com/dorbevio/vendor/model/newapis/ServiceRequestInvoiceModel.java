/*
 * Adds nothing to MessageModel beyond its fixed serialization id.
 */
package com.dorbevio.vendor.model.newapis;

public class ServiceRequestInvoiceModel extends MessageModel {

    private static final long serialVersionUID = 7952947556473343954L;
}
