package com.dorbevio.vendor.networking.downloadmanager.Utils.helper;

public class SqlString {
	/**
	 * Quotes the number as text, so 5 becomes '5'.
	 */
	public static String Int(int i){
		return "'"+i+"'";
	}

	// Quotes a value as an SQL string literal, doubling embedded single quotes
	public static String String(String a){
		return "'"+(a == null ? null : a.replace("'", "''"))+"'";
	}
}
