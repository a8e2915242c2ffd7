/*
 * Holds one named property of a digital kit, with its value and data type kept as Strings.
 */
package com.dorbevio.vendor.model.newapis;

/**
 * One extra attribute of a digital kit; attributes sort by name.
 */
public class DigitalKitAdditionalInfoModel extends MessageModel
        implements Comparable<DigitalKitAdditionalInfoModel> {

    private static final long serialVersionUID = 6060844444693967956L;

    private String propertyName;
    private String propertyValue;
    private String dataType;

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public String getDataType() {
        return dataType;
    }

    @Override
    public int compareTo(DigitalKitAdditionalInfoModel other) {
        // String.valueOf turns a null name into the text "null", so a missing name sorts among
        // names starting with n instead of throwing. For example, "Model", null and "color" sort
        // as color, Model, null.
        return String.valueOf(propertyName).compareToIgnoreCase(String.valueOf(other.propertyName));
    }
}
