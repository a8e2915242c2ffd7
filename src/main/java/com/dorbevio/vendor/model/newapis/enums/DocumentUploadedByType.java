/*
 * Lists who uploaded a document, each with an integer code and label, and indexes them in a static
 * code-to-label map that is filled once after the constants are created.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public enum DocumentUploadedByType {

  CONSUMER(1, "Consumer"), BRAND(2, "Brand");

  private static Map<Integer,String> documentUploadedByTypeMap= new HashMap<Integer, String>();

  static
  {
    for(DocumentUploadedByType type : DocumentUploadedByType.values())
    {
      documentUploadedByTypeMap.put(type.getCode(),type.getText());
    }
  }


  private Integer code;
  private String text;

  DocumentUploadedByType(Integer code, String text) {
    this.code = code;
    this.text = text;
  }

  public static Map<Integer, String> getDocumentUploadedByTypeMap() {
    return documentUploadedByTypeMap;
  }

  public Integer getCode() {
    return code;
  }

  public String getText() {
    return text;
  }

  /**
   * Overload of the map getter that resolves one code; 2 gives "Brand", and an unknown or null
   * code gives "".
   */
  public static String getDocumentUploadedByTypeMap(Integer code){

    if(DocumentUploadedByType.documentUploadedByTypeMap.get(code) != null){
      return DocumentUploadedByType.documentUploadedByTypeMap.get(code);
    }
    return "";
  }

}
