/*
 * Defines the BusinessProfile table and reads single text values from it through the shared
 * applicationDataBase. createTables, dropTables and reset manage the schema on a given
 * SQLiteDatabase. Each read helper opens a transaction, takes the first matching row, and closes
 * the cursor and ends the transaction in finally. getColumnMobileNo looks up the mobile number for
 * the current user's id or GUID, taken from the Application singleton.
 */
package com.dorbevio.vendor.datasets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;

public class BusinessProfileTable {

    private static final String TAG = BusinessProfileTable.class.getName();
    public static String BUSINESS_PROFILE_TABLE = "BusinessProfile";

    public static String COLUMN_ID = "id";
    public static String COLUMN_USER_ID_OR_GUID = "user_id";
    public static String COLUMN_BUSINESS_NAME = "business_name";
    public static String COLUMN_ROUND_OFF_FLAG = "round_off_flag";
    public static String COLUMN_BUSINESS_ADDRESS = "business_address";
    public static String COLUMN_EMAIL_ID = "email_id";
    public static String COLUMN_MOBILE_NO = "mobile_no";
    public static String COLUMN_ISD_CODE = "isd_code";
    public static String COLUMN_BUSINESS_LOGO_PATH = "business_logo_path";
    public static String COLUMN_TAX_GUID = "tax_guid";
    public static String COLUMN_TAX_NAME = "tax_name";
    public static String COLUMN_TAX_NUMBER = "tax_number";
    public static String COLUMN_TAX_PERCENT = "tax_percent";
    public static String COLUMN_LAST_SYNC_DATE = "last_sync_date";
    public static String COLUMN_CURRENCY_CODE = "currency_code";
    public static String COLUMN_TOTAL_EARNINGS = "total_earnings";


    /**
     * round_off_flag defaults to 0 when an insert leaves it out; isd_code is INTEGER, while tax
     * percent, last sync date and total earnings are stored as REAL.
     */
    private static final String BusinessProfileTable_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + BUSINESS_PROFILE_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USER_ID_OR_GUID + " TEXT, "
            + COLUMN_BUSINESS_NAME + " TEXT ,"
            + COLUMN_BUSINESS_ADDRESS + " TEXT ,"
            + COLUMN_MOBILE_NO + " TEXT ,"
            + COLUMN_ISD_CODE + " INTEGER ,"
            + COLUMN_EMAIL_ID + " TEXT ,"
            + COLUMN_BUSINESS_LOGO_PATH + " TEXT ,"
            + COLUMN_TAX_GUID + " TEXT ,"
            + COLUMN_TAX_NAME + " TEXT ,"
            + COLUMN_TAX_NUMBER + " TEXT ,"
            + COLUMN_TAX_PERCENT + " REAL ,"
            + COLUMN_LAST_SYNC_DATE + " REAL ,"
            + COLUMN_ROUND_OFF_FLAG + " INTEGER DEFAULT 0, "
            + COLUMN_CURRENCY_CODE + " TEXT,"
            + COLUMN_TOTAL_EARNINGS + " REAL " +

            " );";


    public static void createTables(SQLiteDatabase database) {

        database.execSQL(BusinessProfileTable_Create_Table);

        Log.d(TAG, " created");


    }


    private static void dropTables(SQLiteDatabase database) {

        database.execSQL("DROP TABLE IF EXISTS " + BUSINESS_PROFILE_TABLE);

    }


    /**
     * Drops before creating, so any stored profile rows are lost and the table is rebuilt from the
     * current create statement; IF NOT EXISTS alone would leave an older schema in place.
     */
    public static void reset(SQLiteDatabase database) {

        dropTables(database);
        createTables(database);

    }


    public static void updateLastLoginDate(long lastSyncDate) throws DorbevioException {
        updateDateInColumn(COLUMN_BUSINESS_LOGO_PATH, lastSyncDate);
    }


    public static void updateLastSyncDate(long lastSyncDate) throws DorbevioException {
        updateDateInColumn(COLUMN_LAST_SYNC_DATE, lastSyncDate);
    }


    private static void updateDateInColumn(String columnName, long value) throws DorbevioException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnName, value);
    }


    /**
     * Reads columnName from the first row of an unfiltered, unordered query, so with several
     * profile rows the result depends on the order the database returns. It returns null when the
     * table is empty or the stored value is NULL. There is no catch, so a query error reaches the
     * caller after the finally block runs.
     */
    public static String getStringColumnValue(String columnName) throws DorbevioException {
        String selectQuery;
        Cursor cursor = null;
        String columnValue = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            selectQuery = "select * from " + BUSINESS_PROFILE_TABLE;
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                columnValue = cursor.getString(cursor.getColumnIndex(columnName));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return columnValue;
    }


    /**
     * Works like the unfiltered lookup but keeps only rows where whereColumnName equals value; the
     * value is bound as a parameter, while both column names go straight into the SQL text.
     */
    public static String getStringColumnValue(String columnName, String whereColumnName, String value) throws DorbevioException {
        String selectQuery;
        Cursor cursor = null;
        String columnValue = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            selectQuery = "select * from " + BUSINESS_PROFILE_TABLE + " where " + whereColumnName + " = ?";
            // String.valueOf turns a null value into the text "null", so it never matches SQL
            // NULL.
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[]{String.valueOf(value)});
            if (cursor != null && cursor.moveToFirst()) {
                columnValue = cursor.getString(cursor.getColumnIndex(columnName));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return columnValue;
    }


    /**
     * Returns null when no profile row has the current user's id or GUID, or when that row's
     * mobile number is NULL.
     */
    public static String getColumnMobileNo() throws DorbevioException {
        return getStringColumnValue(COLUMN_MOBILE_NO, COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
    }


}
