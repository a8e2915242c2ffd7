/*
 * Response wrapper whose message is a ProductServiceTypeDefaultModel, kept in its own private
 * field and read and written through plain typed accessors.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.ResponseMessageModel;

public class ProductServiceTypeDefaultModelResponse extends ResponseMessageModel<ProductServiceTypeDefaultModel>{


  private static final long serialVersionUID = 3456492933163380861L;
  private ProductServiceTypeDefaultModel message;

  public ProductServiceTypeDefaultModel getMessage() {
    return message;
  }

  public void setMessage(ProductServiceTypeDefaultModel message) {
    this.message = message;
  }

}
