/*
 * Defines a SQLite table of product details for onboarding: category and brand ids with their
 * names, model number, warranty period, image URL, description, and integer flags for portability
 * and test drive eligibility. The drop step is private, so outside code clears the table only
 * through reset, which drops it and then recreates it.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OnBoardProductDetailsTable
{
	private static final String	TAG = OnBoardProductDetailsTable.class.getName();

	public static String ON_BOARD_PRODUCT_DETAILS_TABLE = "OnBoardProductDetails";
	public static String COLUMN_ID = "id";
	public static String COLUMN_CATEGORY_TYPE_ID = "category_type_id";
	public static String COLUMN_CATEGORY_NAME = "category_name";
	public static String COLUMN_BRAND_ID = "brand_id";
	public static String COLUMN_BRAND_NAME = "brand_name";
	public static String COLUMN_MODEL_NUMBER = "model_number";
	public static String COLUMN_WARRANTY_PERIOD = "warranty_period";
	public static String COLUMN_PRODUCT_IMAGE_URL = "product_image_url";
	public static String COLUMN_IS_PRODUCT_PORTABLE = "is_product_portable";
	public static String COLUMN_PRODUCT_DESCRIPTION = "product_description";
	public static String COLUMN_TEST_DRIVE_ELIGIBLE = "test_drive_eligible";

	/**
	 * Category and brand ids have REAL affinity, so an id stored as 5 is read back as the floating
	 * point value 5.0, and reading it as text gives 5.0 rather than 5.
	 */
	private static final String ON_BOARD_PRODUCT_DETAILS_Create_Table = "CREATE TABLE IF NOT EXISTS " + ON_BOARD_PRODUCT_DETAILS_TABLE + " ("
		+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ COLUMN_CATEGORY_TYPE_ID + " REAL ,"
		+ COLUMN_CATEGORY_NAME + " TEXT ,"
		+ COLUMN_BRAND_ID + " REAL ,"
		+ COLUMN_BRAND_NAME + " TEXT ,"
		+ COLUMN_MODEL_NUMBER + " TEXT ,"
		+ COLUMN_WARRANTY_PERIOD + " INTEGER ,"
		+ COLUMN_PRODUCT_IMAGE_URL + " TEXT ,"
		+ COLUMN_IS_PRODUCT_PORTABLE + " INTEGER ,"
		+ COLUMN_PRODUCT_DESCRIPTION + " TEXT ,"
		+ COLUMN_TEST_DRIVE_ELIGIBLE + " INTEGER "
		+ " );";

	public static void createTables(final SQLiteDatabase database)
	{
		database.execSQL(ON_BOARD_PRODUCT_DETAILS_Create_Table);
		Log.d(TAG, " created");
	}

	private static void dropTables(final SQLiteDatabase database)
	{
		database.execSQL("DROP TABLE IF EXISTS " + ON_BOARD_PRODUCT_DETAILS_TABLE);
	}

	/**
	 * Drop must come before create, since IF NOT EXISTS keeps a table that still exists.
	 */
	public static void reset(final SQLiteDatabase database)
	{
		dropTables(database);
		createTables(database);
	}

}
