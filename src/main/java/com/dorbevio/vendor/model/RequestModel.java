/*
 * Abstract base for requests that adds nothing to EncryptedModel except a serialization id.
 */
package com.dorbevio.vendor.model;

public abstract class RequestModel extends EncryptedModel {

  private static final long serialVersionUID = 7420882710497322182L;

}
