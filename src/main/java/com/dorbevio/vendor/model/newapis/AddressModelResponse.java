/*
 * Response wrapper typed to AddressModel that keeps its message in its own private field, read and
 * written through the accessors below.
 */
package com.dorbevio.vendor.model.newapis;

public class AddressModelResponse extends ResponseMessageModel<AddressModel>{


	private static final long serialVersionUID = -507048661720796905L;
	private AddressModel message;

public AddressModel getMessage() {
    return message;
  }

  public void setMessage(AddressModel message) {
    this.message = message;
  }

}
