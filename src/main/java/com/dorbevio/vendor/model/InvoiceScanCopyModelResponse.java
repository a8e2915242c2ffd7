/*
 * Wraps one InvoiceScanCopyModel as the message of a ResponseMessageModel reply.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.ResponseMessageModel;

public class InvoiceScanCopyModelResponse extends ResponseMessageModel<InvoiceScanCopyModel>{

	private static final long serialVersionUID = -5518084527064229798L;
	/**
	 * Both overrides read and write only this field.
	 */
	private InvoiceScanCopyModel message;

	@Override
	public InvoiceScanCopyModel getMessage() {
		return message;
	}

	@Override
	public void setMessage(InvoiceScanCopyModel message) {
		this.message = message;
	}

	
}
