/*
 * Defines the supported document extensions as constants of a plain class, and each constant
 * registers its code and extension text in a shared static map as it is constructed.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public class DocumentSupportTypeEnum 
{
	/**
	 * Must stay declared above the constants, because static initializers run in textual order and
	 * the constructor's put would otherwise hit a null map.
	 */
	private static Map<Integer,String> documentSupportTypeMap= new HashMap<Integer, String>();
	
	public static final DocumentSupportTypeEnum JPG = new DocumentSupportTypeEnum(1, "jpg");
	public static final DocumentSupportTypeEnum JPEG = new DocumentSupportTypeEnum(2, "jpeg");
	public static final DocumentSupportTypeEnum PNG = new DocumentSupportTypeEnum(3, "png");
	public static final DocumentSupportTypeEnum GIF = new DocumentSupportTypeEnum(4, "gif");
	public static final DocumentSupportTypeEnum PDF = new DocumentSupportTypeEnum(5, "pdf");
	public static final DocumentSupportTypeEnum HTML = new DocumentSupportTypeEnum(6, "html");
	
	public static Map<Integer, String> getDocumentSupportTypeMap() {
		return documentSupportTypeMap;
	}
	
	private Integer code;
	private String text;
	
	private DocumentSupportTypeEnum(Integer code, String text) 
	{
		this.code = code;
		this.text = text;
		documentSupportTypeMap.put(code, text);
	}

	public Integer getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
	
	/**
	 * Falls back to the code itself as text, so 3 gives "png", 7 gives "7" and null gives "null".
	 */
	public static String getDocumentTypeName(Integer code) {
		if(DocumentSupportTypeEnum.documentSupportTypeMap.get(code) != null){
			return DocumentSupportTypeEnum.documentSupportTypeMap.get(code);
		}
		return String.valueOf(code);
	}
}
