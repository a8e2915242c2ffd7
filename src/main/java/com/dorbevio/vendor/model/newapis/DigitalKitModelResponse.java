package com.dorbevio.vendor.model.newapis;

/**
 * Wraps a single DigitalKitModel as the typed message of a ResponseMessageModel.
 */
public class DigitalKitModelResponse extends ResponseMessageModel<DigitalKitModel>{


	private static final long serialVersionUID = 1711256252776167734L;

	private DigitalKitModel message;

	/**
	 * Returns this class's own field, which stays null until the setter below fills it.
	 */
	@Override
	public DigitalKitModel getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(DigitalKitModel message) {
		this.message = message;

	}
	
}
