/*
 * Keeps one row per digital kit, with product, seller, warranty, consumer and sync details, and
 * offers static helpers that read or write one column of a kit row. createTables, dropTables and
 * reset run DDL on the SQLiteDatabase they are given. The getters and updaters all work on the
 * shared DorbevioApplication.applicationDataBase, so the table has to exist in that database
 * first. Each getter opens a transaction, selects rows whose key column equals the given key,
 * reads the wanted column from the first row, then closes the cursor and ends the transaction in a
 * finally block. Each updater binds the key as a query argument instead of quoting it.
 */
package com.dorbevio.vendor.datasets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;

/**
 * 
 * 
 * It manages the dataset of digital kits.
 * 
 *
 */
public class DigitalKitDataTable {

	private static final String TAG = DigitalKitDataTable.class.getName();

	/**
	 * Table name used by the DDL statements and by every query and update in this class.
	 */
	public static String DIGITAL_KIT_DATA_TABLE = "DigitalKitData";
	public static String COLUMN_ID = "id";
	public static String COLUMN_FK_USER_ID_OR_GUID = "fk_user_id";
	public static String COLUMN_DK_CODE = "digital_kit_code";
	public static String COLUMN_DK_GUID = "digital_kit_guid";
	public static String COLUMN_DK_LOCATION = "digital_kit_location";
	public static String COLUMN_PRODUCT_SL_NO = "product_sl_no";
	public static String COLUMN_PRODUCT_NAME = "product_name";
	public static String COLUMN_PURCHASE_DATE = "purchase_date";
	public static String COLUMN_WARRANTY_EXPIRY_DATE = "warranty_expiry_date";
	public static String COLUMN_DISPLAY_IMAGE_LINK = "display_image_link";
	public static String COLUMN_BRAND_LOGO = "brand_logo";
	public static String COLUMN_DK_STATUS = "digital_kit_status";
	public static String COLUMN_DOWNLOADED_DATE = "downloaded_date";
    public static String COLUMN_DK_DOWNLOAD_STATUS = "digital_kit_download_status";
    
    public static String COLUMN_PRODUCT_CATEGORY_ID = "product_Category_id";
    public static String COLUMN_PRODUCT_CATEGORY_NAME = "product_Category_name";
    public static String COLUMN_PRODUCT_SUB_CATEGORY_ID = "product_sub_category_id";
    public static String COLUMN_PRODUCT_SUB_CATEGORY_NAME = "product_sub_category_name";
    public static String COLUMN_PRODUCT_SELLER_ID = "product_seller_id";
    public static String COLUMN_TENANT_ID = "tenant_id";
    public static String COLUMN_PRODUCT_SELLER_CODE = "product_seller_code";
    public static String COLUMN_PRODUCT_SELLER_NAME = "product_seller_name";
    public static String COLUMN_PRODUCT_MANUFACTURER = "product_manufacturer";
    public static String COLUMN_PRODUCT_MANUFACTURER_ID = "product_manufacturer_id";
    public static String COLUMN_PRODUCT_MODEL_NUMBER = "product_model_number";
    public static String COLUMN_MENU_STR = "menu_str";
    public static String COLUMN_DK_TYPE = "dk_type";
    public static String COLUMN_PRODUCT_PRICE = "product_price";
    public static String COLUMN_PRODUCT_DESCRIPTION = "product_description";
    public static String COLUMN_DK_CURRENCY_CODE = "dk_currency_code";
    public static String COLUMN_SR_LAST_SYNC_TIME = "sr_last_sync_time";
    public static String COLUMN_DIGITAL_KIT_ADDITIONAL_INFO = "additional_info";
    public static String COLUMN_CONSUMER_NAME = "consumer_name";
    public static String COLUMN_CONSUMER_MOBILE_NUM = "consumer_mobile";
    public static String COLUMN_CREATED_TIME = "created_time";
    public static String COLUMN_UPDATED_TIME = "updated_time";
    public static String COLUMN_WARRANTY_PERIOD = "warranty_period";

	/**
	 * Date and time columns are declared REAL, while status and type columns are INTEGER.
	 * fk_user_id is a foreign key to UserProfileTable's COLUMN_USER_ID_OR_GUID. Because of IF NOT
	 * EXISTS, an existing table keeps its old columns, so a column added here only appears after
	 * reset.
	 */
	private static final String DigitalKitData_Create_Table = "CREATE TABLE"
			+ " IF NOT EXISTS " + DIGITAL_KIT_DATA_TABLE + " (" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_FK_USER_ID_OR_GUID + " TEXT ," + COLUMN_DK_GUID
			+ " TEXT ," + COLUMN_DK_CODE + " TEXT ," + COLUMN_DK_LOCATION
			+ " TEXT ," + COLUMN_PRODUCT_SL_NO
            + " TEXT ," + COLUMN_PRODUCT_NAME
			+ " TEXT ," + COLUMN_PURCHASE_DATE
			+ " REAL ," + COLUMN_WARRANTY_EXPIRY_DATE
			+ " REAL ," + COLUMN_DISPLAY_IMAGE_LINK + " TEXT ,"
			+ COLUMN_BRAND_LOGO + " TEXT ," + COLUMN_DK_STATUS
			+ " INTEGER ," + COLUMN_DOWNLOADED_DATE + " REAL ,"
      + COLUMN_DK_DOWNLOAD_STATUS
+ " INTEGER ," +
COLUMN_PRODUCT_CATEGORY_ID + " TEXT ," +
COLUMN_PRODUCT_CATEGORY_NAME + " TEXT ," +
COLUMN_PRODUCT_SUB_CATEGORY_ID + " TEXT ," +
COLUMN_PRODUCT_SUB_CATEGORY_NAME + " TEXT ," +
COLUMN_PRODUCT_SELLER_CODE + " TEXT ," +
COLUMN_TENANT_ID + " TEXT ," +
COLUMN_PRODUCT_SELLER_NAME + " TEXT ," +
COLUMN_PRODUCT_MANUFACTURER + " TEXT ," +
COLUMN_PRODUCT_MANUFACTURER_ID + " TEXT ," +
COLUMN_PRODUCT_MODEL_NUMBER + " TEXT ," +
COLUMN_MENU_STR + " TEXT ," +
COLUMN_DIGITAL_KIT_ADDITIONAL_INFO + " TEXT," +
COLUMN_DK_TYPE+" INTEGER ,"+
COLUMN_PRODUCT_PRICE+" REAL ,"+
COLUMN_PRODUCT_DESCRIPTION+" TEXT ,"+
COLUMN_DK_CURRENCY_CODE+" TEXT ,"+
COLUMN_CONSUMER_NAME+" TEXT ,"+
COLUMN_CONSUMER_MOBILE_NUM+" TEXT ,"+
COLUMN_SR_LAST_SYNC_TIME + " REAL ,"+
COLUMN_CREATED_TIME + " REAL ,"+
COLUMN_UPDATED_TIME + " REAL ,"+
COLUMN_WARRANTY_PERIOD + " REAL ,"
+ "FOREIGN KEY (" + COLUMN_FK_USER_ID_OR_GUID
+ ") REFERENCES " + UserProfileTable.USER_PROFILE_TABLE + "("
+ UserProfileTable.COLUMN_USER_ID_OR_GUID
+ ") " + " );";

	/**
	 * This is a method for creating the table in database.
	 * 
	 * @param db
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL(DigitalKitData_Create_Table);
		LOG.d(TAG, " created");
	}

	/**
	 * This is a method for deleting the table from database.
	 * 
	 * @param db
	 */
	public static void dropTables(SQLiteDatabase db) {
		// IF EXISTS lets this run on a database that never had the table.
		db.execSQL("DROP TABLE IF EXISTS " + DIGITAL_KIT_DATA_TABLE);

	}

	/**
	 * This is a method for resetting the table in database.
	 * 
	 * @param db
	 */
	public static void reset(SQLiteDatabase db) {
		// Dropping must come first: createTables alone does nothing while the old table exists,
		// because of IF NOT EXISTS.
		dropTables(db);
		createTables(db);
	}

    /**
     * Returns the int in paramColumnName for the first row whose primaryKeyColumnName equals
     * primaryKey, compared as a quoted text literal. Both column names go into the SQL as given. A
     * null primaryKey becomes the text null through String.valueOf, so it only matches rows that
     * store that text.
     */
    public static int getIntValue(String primaryKeyColumnName, String primaryKey, String paramColumnName) {
        Cursor cursor = null;

        // Stays 0 when no row matches or the query fails, so callers cannot tell a stored 0 from a
        // missing row.
        int result = 0;
        String query = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            // quotes are doubled so the key stays a single SQL literal
            query = "select * from " + DIGITAL_KIT_DATA_TABLE + " where " + primaryKeyColumnName + " = '" + String.valueOf(primaryKey).replace("'", "''") + "'";
            try {
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            } catch (DorbevioException e) {
                // A failed query is only printed; the cursor stays null and the method falls
                // through to the default result.
                e.printStackTrace();
            }
            // moveToFirst is false for an empty result. If several rows match, only the first one
            // the cursor returns is read.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(paramColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs even when reading the column throws, so each beginTransaction above is paired
            // with this call.
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return result;
    }

    /**
     * Same lookup as getIntValue but reads the column as a long, with 0 when nothing matches.
     */
    public static long getLongValue(String primaryKeyColumnName, String primaryKey, String paramColumnName) {
        Cursor cursor = null;

        long result = 0;
        String query = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            // With the quote doubling, a key O'Neil is sent as 'O''Neil' and compares equal to the
            // stored text O'Neil.
            query = "select * from " + DIGITAL_KIT_DATA_TABLE + " where " + primaryKeyColumnName + " = '" + String.valueOf(primaryKey).replace("'", "''") + "'";
            try {
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex(paramColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return result;
    }

    /**
     * Same lookup as getIntValue but reads the column as a double, with 0.0 when nothing matches.
     */
    public static double getDoubleValue(String primaryKeyColumnName, String primaryKey, String paramColumnName) {
        Cursor cursor = null;

        double result = 0;
        String query = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            query = "select * from " + DIGITAL_KIT_DATA_TABLE + " where " + primaryKeyColumnName + " = '" + String.valueOf(primaryKey).replace("'", "''") + "'";
            try {
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getDouble(cursor.getColumnIndex(paramColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return result;
    }


    /**
     * Same lookup as getIntValue, reading the column as a String.
     */
    public static String getStringValue(String primaryKeyColumnName, String primaryKey, String paramColumnName) {
        Cursor cursor = null;

        // Stays null when no row matches or the query fails.
        String result = null;
        String query = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            query = "select * from " + DIGITAL_KIT_DATA_TABLE + " where " + primaryKeyColumnName + " = '" + String.valueOf(primaryKey).replace("'", "''") + "'";
            try {
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(paramColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return result;
    }

    /**
     * Writes value into paramColumnName for every row whose key column equals primaryKey. The key
     * is passed as a bound ? argument, so it needs no quote escaping here. Errors from the
     * database wrapper's update reach the caller as DorbevioException.
     */
    public static void updateLongInColumn(String primaryKeyColumnName, String primaryKey, String paramColumnName, long value) throws DorbevioException {
        ContentValues cv = new ContentValues();
        cv.put(paramColumnName, value);
        DorbevioApplication.applicationDataBase.update(DIGITAL_KIT_DATA_TABLE, cv, primaryKeyColumnName + " = ?", new String[]{primaryKey});
    }

    /**
     * Same single-column update as updateLongInColumn, storing a double.
     */
    public static void updateDoubleInColumn(String primaryKeyColumnName, String primaryKey, String paramColumnName, double value) throws DorbevioException {
        ContentValues cv = new ContentValues();
        cv.put(paramColumnName, value);
        DorbevioApplication.applicationDataBase.update(DIGITAL_KIT_DATA_TABLE, cv, primaryKeyColumnName + " = ?", new String[]{primaryKey});
    }

    /**
     * Takes a boxed Integer, so a null value is put into the ContentValues as null rather than as
     * a number.
     */
    public static void updateIntegerInColumn(String primaryKeyColumnName, String primaryKey, String paramColumnName, Integer value) throws DorbevioException {
        ContentValues cv = new ContentValues();
        cv.put(paramColumnName, value);
        DorbevioApplication.applicationDataBase.update(DIGITAL_KIT_DATA_TABLE, cv, primaryKeyColumnName + " = ?", new String[]{primaryKey});
    }

}
