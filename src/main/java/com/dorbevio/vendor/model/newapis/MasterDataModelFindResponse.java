package com.dorbevio.vendor.model.newapis;

/**
 * This class is an extension for returning list of MasterDataModel
 */

public class MasterDataModelFindResponse extends FindResultModel<MasterDataModel> {

	/**
	 * Changing this ID stops Java deserialization of instances serialized under the old one.
	 */
	private static final long serialVersionUID = -8139635778442053329L;
	

}
