/*
 * Adds nothing to RequestMessageModel but its own serialVersionUID; several models here extend it.
 */
package com.dorbevio.vendor.model.newapis;

public class MessageModel extends RequestMessageModel {
	private static final long serialVersionUID = 4785262283676437528L;
}
