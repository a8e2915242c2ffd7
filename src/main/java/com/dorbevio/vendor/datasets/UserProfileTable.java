package com.dorbevio.vendor.datasets;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.logger.LOG;
import com.dorbevio.vendor.model.Application;

/**
 * The signed-in users' profiles, one row per user id or guid, with their contact details,
 * password, seller and tenant, login and sync dates and billing plan.
 */
public class UserProfileTable {

    private static final String TAG = UserProfileTable.class.getName();
    public static String USER_PROFILE_TABLE = "UserProfile";

    public static String COLUMN_ID = "id";
    public static String COLUMN_USER_ID_OR_GUID = "user_id";
    public static String COLUMN_USER_NAME = "user_name";
    public static String COLUMN_CUSTOMER_ISD_CODE = "isd_code";
    public static String COLUMN_MOBILE_NO = "mobile_no";
    public static String COLUMN_EMAIL_ID = "email_id";
    public static String COLUMN_PASSWORD = "password";
    public static String COLUMN_SELLER_CODE = "seller_code";
    public static String COLUMN_TENANT_ID = "tenant_id";
    public static String COLUMN_SELLER_NAME = "seller_name";
    public static String COLUMN_LAST_LOGIN_DATE = "last_login_date";
    public static String COLUMN_LAST_SYNC_DATE = "last_sync_date";
    public static String COLUMN_BILL_AMOUNT = "bill_amount";
    public static String COLUMN_PLAN_CODE = "plan_code";
    public static String COLUMN_NEXT_BILLING_DATE = "next_billing_date";

    private static final String UserProfileTable_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + USER_PROFILE_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USER_ID_OR_GUID + " TEXT, "
            + COLUMN_USER_NAME + " TEXT ,"
            + COLUMN_CUSTOMER_ISD_CODE + " INTEGER ,"
            + COLUMN_MOBILE_NO + " TEXT ,"
            + COLUMN_EMAIL_ID + " TEXT ,"
            + COLUMN_PASSWORD + " TEXT ,"
            + COLUMN_SELLER_CODE + " TEXT ,"
            + COLUMN_TENANT_ID + " TEXT ,"
            + COLUMN_SELLER_NAME + " TEXT ,"
            + COLUMN_LAST_LOGIN_DATE + " INTEGER ,"
            + COLUMN_LAST_SYNC_DATE + " INTEGER ,"
            + COLUMN_BILL_AMOUNT + " TEXT ,"
            + COLUMN_PLAN_CODE + " TEXT ,"
            + COLUMN_NEXT_BILLING_DATE + " TEXT "
            + " );";

    public static void createTables(SQLiteDatabase userDatabase) {
        userDatabase.execSQL(UserProfileTable_Create_Table);
        LOG.d(TAG, " created");
    }

    private static void dropTables(SQLiteDatabase userDatabase) {
        userDatabase.execSQL("DROP TABLE IF EXISTS " + USER_PROFILE_TABLE);
    }

    public static void reset(SQLiteDatabase userDatabase) {
        dropTables(userDatabase);
        createTables(userDatabase);
    }

    /**
     * Returns the column from the first row where whereColumnName equals value, or null when no
     * row matches. Both names are pasted into the SQL, so they must be the constants above.
     */
    public static String getStringColumnValue(String columnName, String whereColumnName, String value) throws DorbevioException {
        Cursor cursor = null;
        String columnValue = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String selectQuery = "select * from " + USER_PROFILE_TABLE + " where " + whereColumnName + " = ?";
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
     * The mobile number of the user loaded into Application (by user id or guid); null when that
     * user has no row.
     */
    public static String getColumnMobileNo() throws DorbevioException {
        return getStringColumnValue(COLUMN_MOBILE_NO, COLUMN_USER_ID_OR_GUID, Application.getInstance().getUserProfileUserIdOrGuid());
    }
}
