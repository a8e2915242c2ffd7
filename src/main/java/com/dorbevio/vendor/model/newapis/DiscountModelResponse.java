package com.dorbevio.vendor.model.newapis;

/**
 * Wraps a single DiscountModel as the typed message of a ResponseMessageModel.
 */
public class DiscountModelResponse  extends ResponseMessageModel<DiscountModel>{

	private static final long serialVersionUID = 1711256252776167734L;

	private DiscountModel message;

	/**
	 * Returns this class's own field, which stays null until the setter below fills it.
	 */
	@Override
	public DiscountModel getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(DiscountModel message) {
		this.message = message;

	}
}
