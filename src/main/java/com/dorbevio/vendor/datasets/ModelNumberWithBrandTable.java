/*
 * Defines a SQLite table that pairs a product guid with model number and brand name text, and
 * reports whether a given pair is already stored. The schema methods take the database as a
 * parameter, while the lookup goes through the shared application database on DorbevioApplication.
 */
package com.dorbevio.vendor.datasets;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;

public class ModelNumberWithBrandTable {
	private static final String TAG = ModelNumberWithBrandTable.class
			.getName();

	public static String MODEL_NUMBER_WITH_BRAND_TABLE = "ModelNumberWithBrand";
	public static String COLUMN_ID = "id";
	public static String COLUMN_PRODUCT_GUID = "product_guid";
	public static String COLUMN_MODEL_NUMBER_BRAND_NAME = "model_number_brand_name";

	private static final String Model_Number_With_Brand_Create_Table = "CREATE TABLE IF NOT EXISTS "
			+ MODEL_NUMBER_WITH_BRAND_TABLE
			+ " ("
			+ COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_PRODUCT_GUID
			+ " TEXT ,"
			+ COLUMN_MODEL_NUMBER_BRAND_NAME
			+ " TEXT "
			+ " );";

	public static void createTables(final SQLiteDatabase database) {
		database.execSQL(Model_Number_With_Brand_Create_Table);
		Log.d(TAG, " created");
	}

	private static void dropTables(final SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + MODEL_NUMBER_WITH_BRAND_TABLE);
	}

	public static void reset(final SQLiteDatabase database) {
		dropTables(database);
		createTables(database);
	}

	/**
	 * Checks whether any row exists for the given product guid.
	 * The model number / brand name must match in the same row.
	 */
	public static boolean isModelNoAndBrandExists(String productGuid, String modelNumberBrandName) throws DorbevioException {
		Cursor cursor = null;
		boolean result = false;

		try {
			// Begin and end are paired through the finally block, so the transaction is ended even
			// when the query throws.
			DorbevioApplication.applicationDataBase.beginTransaction();
			// The guid is inlined as a quoted literal with each single quote doubled, so a'b
			// becomes 'a''b'. The name is bound to the ? placeholder. String.valueOf turns a null
			// argument into the text null, which matches only rows that hold that text.
			String query = "select count(*) as total from "
					+ MODEL_NUMBER_WITH_BRAND_TABLE
					+ " where " + COLUMN_PRODUCT_GUID + " = '" + String.valueOf(productGuid).replace("'", "''") + "'"
					+ " and " + COLUMN_MODEL_NUMBER_BRAND_NAME + " = ?";
			cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, new String[]{String.valueOf(modelNumberBrandName)});
			// The count arrives in the single result row under the alias total. A null or empty
			// cursor leaves the result false, and a count of 2 gives true just as a count of 1
			// does.
			if (cursor != null
					&& cursor.moveToFirst()
					&& cursor.getInt(cursor.getColumnIndex("total"))
					> 0)
				result = true;
		} finally {
			if (cursor != null)
				cursor.close();
			DorbevioApplication.applicationDataBase.endTransaction();
		}
		return result;
	}
}
