/*
 * Keeps one MasterDataModel in a private message field; the overridden getMessage and setMessage
 * read and write it directly, with no copy.
 */
package com.dorbevio.vendor.model.newapis;

/**
 * This class is the single record response object
 */

public class MasterDataModelResponse extends ResponseMessageModel<MasterDataModel> {

	private static final long serialVersionUID = -2526580227347406858L;
	
	private MasterDataModel message;


	@Override
	public MasterDataModel getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(MasterDataModel message) {
		this.message = message;
	}

}
