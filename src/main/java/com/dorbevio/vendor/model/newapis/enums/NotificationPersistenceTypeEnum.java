/*
 * Codes whether a notification persists, keeps a static code-to-text map built from values() at
 * class load, and offers a lookup that takes the code as a string.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public enum NotificationPersistenceTypeEnum {

  PERSISTENCE(1, "Persistence"), NONPERSISTENCE(2, "Nonpersistence");
  //adding map entity

  private static Map<Integer,String> notificationPersistenceTypeMap= new HashMap<Integer, String>();

  static
  {
    for(NotificationPersistenceTypeEnum npte : NotificationPersistenceTypeEnum.values())
    {
      notificationPersistenceTypeMap.put(npte.getCode(),npte.getText());
    }
  }

  private Integer code;
  private String text;

  NotificationPersistenceTypeEnum(Integer code, String text) {
    this.code = code;
    this.text = text;
  }

  public static Map<Integer, String> getNotificationPersistenceTypeMap() {
    return notificationPersistenceTypeMap;
  }

  public Integer getCode() {
    return code;
  }

  public String getText() {
    return text;
  }

  /**
   * Parses the string before the lookup; a non-numeric or null string makes Integer.valueOf throw
   * NumberFormatException, which becomes "".
   */
  public static String getNotificationPersistenceTypeMap(String code){

    Integer key;
    try {
      key = Integer.valueOf(code);
    } catch (NumberFormatException e) {
      return "";
    }
    // For example "1" gives "Persistence", while "3" parses but has no entry, so it gives "".
    if(NotificationPersistenceTypeEnum.notificationPersistenceTypeMap.get(key) != null){
      return NotificationPersistenceTypeEnum.notificationPersistenceTypeMap.get(key);
    }
    return "";
  }

}
