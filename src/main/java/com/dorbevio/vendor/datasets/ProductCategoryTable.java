/*
 * Defines a SQLite table of product categories, each with a category type id, a name and the id of
 * its product type. reset drops the table and recreates it; the drop step is private and reachable
 * only that way.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProductCategoryTable
{

	private static final String	TAG = ProductCategoryTable.class.getName();

	public static String PRODUCT_CATEGORY_TABLE = "ProductCategory";
	public static String COLUMN_ID = "id";
	public static String COLUMN_CATEGORY_TYPE_ID = "category_type_id";
	public static String COLUMN_CATEGORY_NAME = "category_name";
	public static String COLUMN_FK_PRODUCT_TYPE_ID = "fk_product_type_id";

	/**
	 * Both ids are REAL, so a whole id such as 3 is stored as 3.0; a numeric comparison with 3
	 * still matches it.
	 */
	private static final String	Category_Create_Table = "CREATE TABLE IF NOT EXISTS " + PRODUCT_CATEGORY_TABLE + " ("
		+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ COLUMN_CATEGORY_TYPE_ID + " REAL ,"
		+ COLUMN_CATEGORY_NAME + " TEXT ,"
		+ COLUMN_FK_PRODUCT_TYPE_ID + " REAL "
		+ " );";

	public static void createTables(final SQLiteDatabase database)
	{
		database.execSQL(Category_Create_Table);
		Log.d(TAG, " created");
	}

	private static void dropTables(final SQLiteDatabase database)
	{
		database.execSQL("DROP TABLE IF EXISTS " + PRODUCT_CATEGORY_TABLE);
	}

	public static void reset(final SQLiteDatabase database)
	{
		dropTables(database);
		createTables(database);
	}

}
