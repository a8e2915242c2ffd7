/*
 * Lists the four dialog options, each with a code and a label; DialogPlusCommon matches them by
 * code to decide which rows to show. The static map, though, is filled from FileUploadType's codes
 * and texts, not from these constants.
 */
package com.dorbevio.vendor.ui.custom;

import com.dorbevio.vendor.model.newapis.enums.FileUploadType;

import java.util.HashMap;
import java.util.Map;

public enum DialogPlusCommonViewEnum {

    CHOOSE_FROM_LIBRARY(1, "Choose From Library"),
    TAKE_A_PHOTO(2, "Take A Photo"),
    VIEW_DOCUMENT(3, "View Document"),
    DELETE_DOCUMENT(4, "Delete Document");

    /**
     * The static block fills this map after the field is set. The getter returns the live map, so
     * callers' changes affect lookups.
     */
    private static Map<Integer, String> fileUploadTypeMap = new HashMap<Integer, String>();

    private Integer code;
    private String text;

    private DialogPlusCommonViewEnum(Integer newCode, String newText) {
        code = newCode;
        text = newText;
    }

    public Integer getCode() {
        return code;
    }

    public String getText() {
        return text;
    }


    public static Map<Integer, String> getFileUploadTypeMap() {
        return fileUploadTypeMap;
    }

    /**
     * Returns an empty string, not null, for a code that is absent or maps to null.
     */
    public static String getFileUploadTypeMap(Integer code) {
        if (fileUploadTypeMap.get(code) != null)
            return fileUploadTypeMap.get(code);
        else return "";
    }

    static {
        for (FileUploadType fileUploadType : FileUploadType.values()) {
            fileUploadTypeMap.put(fileUploadType.getCode(), fileUploadType.getText());
        }
    }
}
