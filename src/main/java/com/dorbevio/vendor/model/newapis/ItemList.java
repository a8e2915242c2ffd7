package com.dorbevio.vendor.model.newapis;

/**
 * A key and its value, e.g. a count per name or a model number.
 */
public class ItemList extends MessageModel {

    private static final long serialVersionUID = 323934554129941293L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
