/*
 * Wraps a single DocumentModel as the typed message of a ResponseMessageModel.
 */
package com.dorbevio.vendor.model.newapis;

public class DocumentModelResponse extends ResponseMessageModel<DocumentModel> {

	private static final long serialVersionUID = -840847493452248130L;
	private DocumentModel message;

    /**
     * Returns this class's own field, which stays null until the setter below fills it.
     */
    @Override
    public DocumentModel getMessage() {
        return this.message;
    }

    @Override
    public void setMessage(DocumentModel message) {
        this.message = message;
    }
}
