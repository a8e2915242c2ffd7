/*
 * Declares a MessageModel subtype that adds only a serial version id.
 */
package com.dorbevio.vendor.model.newapis;

public class CampaignResultModel extends MessageModel {

    private static final long serialVersionUID = 1412346144435247246L;
}
