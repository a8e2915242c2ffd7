/*
 * Typed single-record response for ItemList that overrides both ResponseMessageModel message
 * accessors and keeps no message field of its own.
 */
package com.dorbevio.vendor.model.newapis;

public class ItemListResponse extends ResponseMessageModel<ItemList> {

	private static final long serialVersionUID = 1L;

	@Override
	public ItemList getMessage() {
		return null;
	}

	@Override
	public void setMessage(ItemList message) {

	}

}
