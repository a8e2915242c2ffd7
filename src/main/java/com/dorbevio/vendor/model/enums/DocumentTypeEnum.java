/*
 * Declares fixed document types as class constants; each constructor call records its code and
 * text in a shared static map, and getDocumentTypeName reads that map.
 */
package com.dorbevio.vendor.model.enums;

import java.util.HashMap;
import java.util.Map;

public class DocumentTypeEnum {

  /**
   * This map must be declared before the constants below, because static initializers run in
   * textual order and each constructor writes into it.
   */
  private static Map<Integer, String> documentTypeMap = new HashMap<>();
  
  public static Map<Integer, String> getDocumentTypeMap() {
    return documentTypeMap;
  }
  
  public static final DocumentTypeEnum PRODUCT = new DocumentTypeEnum(1, "Product");
  public static final DocumentTypeEnum INVOICE = new DocumentTypeEnum(2, "Invoice");
  public static final DocumentTypeEnum WARRANTY = new DocumentTypeEnum(3, "Warranty");
  public static final DocumentTypeEnum USER_MANUAL = new DocumentTypeEnum(4, "UserManual");
  /**
   * Shares the text Invoice with INVOICE under a different code, so the map has two entries that
   * read Invoice.
   */
  public static final DocumentTypeEnum DK_TEMP_INVOICE = new DocumentTypeEnum(18, "Invoice");

  private Integer code;
  private String text;
  
  private DocumentTypeEnum(Integer code, String text) {
    this.code = code;
    this.text = text;
    documentTypeMap.put(code, text); 
  }
  
  public Integer getCode() {
    return code;
  }
  public String getText() {
    return text;
  }
  
  /**
   * Returns the registered text, or else the id as a string, so an unknown 7 gives "7" and a null
   * id gives "null".
   */
  public static String getDocumentTypeName(Integer docTypeId)
  {
  	if(documentTypeMap.get(docTypeId) != null) {
  		return documentTypeMap.get(docTypeId);
  	}
  	return String.valueOf(docTypeId);
  }
}
