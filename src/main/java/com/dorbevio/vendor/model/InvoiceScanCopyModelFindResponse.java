/*
 * Binds FindResultModel to InvoiceScanCopyModel so search results carry that type.
 */
package com.dorbevio.vendor.model;

import com.dorbevio.vendor.model.newapis.FindResultModel;

public class InvoiceScanCopyModelFindResponse extends FindResultModel<InvoiceScanCopyModel>{

	private static final long serialVersionUID = 498027555464014590L;

}
