/*
 * Defines a SQLite table of service types offered for each product guid, each with its own guid, a
 * name, an amount kept as text and a numeric icon code. Callers pass an open database; reset drops
 * the table and recreates it empty.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class ProductServiceTypeTable {
	private static final String TAG = ProductServiceTypeTable.class.getName();

	public static String PRODUCT_SERVICE_TYPE_TABLE = "ProductServiceTypeTable";
	public static String COLUMN_ID = "id";
	public static String COLUMN_PRODUCT_GUID = "product_guid";
	public static String COLUMN_PRODUCT_SERVICE_TYPE_GUID = "service_type_guid";
	public static String COLUMN_PRODUCT_SERVICE_TYPE_NAME = "service_type_name";
	public static String COLUMN_PRODUCT_SERVICE_TYPE_AMOUNT = "product_service_type_amount";
	public static String COLUMN_PRODUCT_SERVICE_TYPE_ICON_CODE = "product_service_type_code";
	
	
	/**
	 * The amount column is TEXT and the icon code column is REAL, so numbers written to them come
	 * back as text and as floating point values respectively.
	 */
	private static final String Product_Service_Type_Create_Table = "CREATE TABLE IF NOT EXISTS "+PRODUCT_SERVICE_TYPE_TABLE+" ("
	+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
	+COLUMN_PRODUCT_GUID+" TEXT ,"
	+COLUMN_PRODUCT_SERVICE_TYPE_GUID+" TEXT ,"
	+COLUMN_PRODUCT_SERVICE_TYPE_NAME+" TEXT ,"
	+COLUMN_PRODUCT_SERVICE_TYPE_AMOUNT+" TEXT ,"
	+COLUMN_PRODUCT_SERVICE_TYPE_ICON_CODE+" REAL "
	+ " );";
	
	
	
	public static void createTables(final SQLiteDatabase database){
		database.execSQL(Product_Service_Type_Create_Table);
		LOG.d(TAG, " created");
	}
	
	public static void dropTables(final SQLiteDatabase database) {
		database.execSQL( "DROP TABLE IF EXISTS " + PRODUCT_SERVICE_TYPE_TABLE );
	}

	/**
	 * Drop first, since the IF NOT EXISTS create would otherwise keep the old rows.
	 */
	public static void reset(final SQLiteDatabase database) {
		dropTables(database);
		createTables(database);
	}

}
