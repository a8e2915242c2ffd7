/*
 * Holds one PaymentPGModel in a private message field; getMessage returns the stored reference and
 * setMessage replaces it, accepting null.
 */
package com.dorbevio.vendor.model.newapis;

/**
 * This class is the single record response object
 */

public class PaymentPGModelResponse extends ResponseMessageModel<PaymentPGModel> {

	private static final long serialVersionUID = 6318614238828129282L;

	private PaymentPGModel message;


	@Override
	public PaymentPGModel getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(PaymentPGModel message) {
		this.message = message;
	}

}
