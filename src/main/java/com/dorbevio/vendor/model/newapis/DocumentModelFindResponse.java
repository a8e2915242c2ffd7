/*
 * The generic find result typed to DocumentModel items, adding no members of its own.
 */
package com.dorbevio.vendor.model.newapis;

public class DocumentModelFindResponse  extends FindResultModel<DocumentModel>{

	private static final long serialVersionUID = 2873660233409529561L;
}
