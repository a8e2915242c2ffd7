/*
 * Address type codes, read through getCode: DEFAULT is 1 and USER_PROFILE_DEFAULT is 2.
 */
package com.dorbevio.vendor.model.newapis.enums;

public enum AddressType {
    DEFAULT(1),
    USER_PROFILE_DEFAULT(2);

    private Integer code;

    AddressType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
