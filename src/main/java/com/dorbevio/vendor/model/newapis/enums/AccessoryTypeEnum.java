/*
 * Pairs each accessory type with an integer code and display text, and builds a static
 * code-to-text map once at class load so a stored code can be turned back into its label.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public enum AccessoryTypeEnum {

  ACCESSORY(1, "Accessory"), 
  PART(2, "Part");

//Adding map entity
  private static Map<Integer,String> accessoryTypeMap= new HashMap<Integer, String>();

  static
  {
      for(AccessoryTypeEnum ate : AccessoryTypeEnum.values())
      {
          accessoryTypeMap.put(ate.getCode(),ate.getText());
      }
  }

  public static Map<Integer, String> getAccessoryTypeMap() {
    return accessoryTypeMap;
  }

  private Integer code;
  private String text;

  AccessoryTypeEnum(Integer code, String text) {
    this.code = code;
    this.text = text;
  }

  public Integer getCode() {
    return code;
  }

  public String getText() {
    return text;
  }

  /**
   * Returns the text for one code, or "" when the code is unknown or null; for example 2 gives
   * "Part" and 3 gives "".
   */
  public static String getAccessoryTypeMap(Integer code){

    if(AccessoryTypeEnum.accessoryTypeMap.get(code) != null){
      return AccessoryTypeEnum.accessoryTypeMap.get(code);
    }
    return "";
  }
}
