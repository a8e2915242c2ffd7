/*
 * Base for responses carrying one MessageModel payload, which each subclass stores and exposes
 * through both accessors.
 */
package com.dorbevio.vendor.model.newapis;

public abstract class ResponseMessageModel<M extends MessageModel> extends ResponseModel {
    private static final long serialVersionUID = 7777856636963847605L;

    public abstract M getMessage();

    public abstract void setMessage(M message);
}
