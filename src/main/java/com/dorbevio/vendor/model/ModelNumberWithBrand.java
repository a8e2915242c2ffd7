/*
 * Pairs a product guid with a combined model-number-and-brand string. The class only stores the
 * two values and formats them for logging.
 */
package com.dorbevio.vendor.model;

public class ModelNumberWithBrand {
	private String product_guid;
	private String modelNumber_brandName;

	public String getProduct_guid() {
		return product_guid;
	}

	public void setProduct_guid(String product_guid) {
		this.product_guid = product_guid;
	}

	public String getModelNumber_brandName() {
		return modelNumber_brandName;
	}

	public void setModelNumber_brandName(String modelNumber_brandName) {
		this.modelNumber_brandName = modelNumber_brandName;
	}

	/**
	 * Prints the label "Status" followed by both fields in brackets.
	 */
	@Override
	public String toString() {
		return "Status [product_guid=" + product_guid + ", modelNumber_brandName="
				+ modelNumber_brandName + "]";
	}

}
