/*
 * Wraps a single CustomerModel as the typed message of a ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class CustomerModelResponse  extends ResponseMessageModel<CustomerModel>{

	private static final long serialVersionUID = 1711256252776167734L;

	private CustomerModel message;

	/**
	 * Returns this class's own field, which stays null until the setter below fills it.
	 */
	@Override
	public CustomerModel getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(CustomerModel message) {
		this.message = message;

	}
}
