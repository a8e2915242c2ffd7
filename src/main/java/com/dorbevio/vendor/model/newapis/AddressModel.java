/*
 * Holds one address: two lines, city, district, state, country, pin code, coordinates and a name.
 * Addresses are ordered by compareTo using the numeric address type alone.
 */
package com.dorbevio.vendor.model.newapis;

/**
 * An address of a user or business; addresses sort by address type code, untyped ones last.
 */
public class AddressModel extends MessageModel implements Comparable<AddressModel> {

    private static final long serialVersionUID = 3047270818815567745L;

    private Integer addressType;
    private String lineOne;
    private String lineTwo;
    private String city;
    private String district;
    private String state;
    private String country;
    private String pinCode;
    /**
     * Coordinates are kept as Strings, so no number format or range is checked here.
     */
    private String latitude;
    private String longitude;
    private String name;

    public Integer getAddressType() {
        return addressType;
    }

    public void setAddressType(Integer addressType) {
        this.addressType = addressType;
    }

    public String getLineOne() {
        return lineOne;
    }

    public void setLineOne(String lineOne) {
        this.lineOne = lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(AddressModel other) {
        // A null type counts as Integer.MAX_VALUE, so types 2, null and 1 sort as 1, 2, null.
        int type = addressType == null ? Integer.MAX_VALUE : addressType;
        // The other address must not be null, since its field is read directly.
        int otherType = other.addressType == null ? Integer.MAX_VALUE : other.addressType;
        // Integer.compare avoids the overflow a subtraction would hit against MAX_VALUE. Two
        // addresses of the same type, or two untyped ones, compare as equal, so a stable sort
        // keeps their original order.
        return Integer.compare(type, otherType);
    }
}
