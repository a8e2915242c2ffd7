/*
 * Stores one MixpanelModel in a private field behind the overridden accessors; its
 * serialVersionUID equals MasterDataModelResponse's, harmless since serialization checks each
 * class separately.
 */
package com.dorbevio.vendor.model.newapis;

/**
 * This class is the single record response object
 */

public class MixpanelModelResponse extends ResponseMessageModel<MixpanelModel> {

	private static final long serialVersionUID = -2526580227347406858L;

	private MixpanelModel message;

	@Override
	public MixpanelModel getMessage() {
		return this.message;
	}

	@Override
	public void setMessage(MixpanelModel message) {
		this.message = message;
	}

}
