/*
 * Carries a list of product service type entries as a message payload; the setter stores the given
 * list itself, with no copy and no null check.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.MessageModel;

import java.util.List;

public class ProductServiceTypeDefaultModel extends MessageModel {

	private static final long serialVersionUID = -686242069209684052L;
	private List<ProductServiceTypeModel> productServiceTypeModels;

	public List<ProductServiceTypeModel> getProductServiceTypeModels() {
		return productServiceTypeModels;
	}

	public void setProductServiceTypeModels(List<ProductServiceTypeModel> productServiceTypeModels) {
		this.productServiceTypeModels = productServiceTypeModels;
	}

}
