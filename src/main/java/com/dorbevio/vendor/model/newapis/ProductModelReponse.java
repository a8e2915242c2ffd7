/*
 * Response wrapper holding a single ProductModel in its own message field, implementing the
 * abstract accessors of ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class ProductModelReponse extends ResponseMessageModel<ProductModel> {

	private static final long serialVersionUID = 1L;
	private ProductModel message;

	public ProductModel getMessage() {
		return message;
	}

	@Override
	public void setMessage(ProductModel message) {
		this.message = message;

	}

}
