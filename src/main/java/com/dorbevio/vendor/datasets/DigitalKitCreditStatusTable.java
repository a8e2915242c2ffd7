package com.dorbevio.vendor.datasets;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;

/**
 * Holds the user's credit and usage counts. The reader below only ever looks at one row, so the
 * table is treated as a single-row summary.
 */
public class DigitalKitCreditStatusTable {
    private static final String TAG = DigitalKitCreditStatusTable.class.getName();

    public static String DIGITAL_KIT_CREDIT_STATUS_TABLE = "DigitalKitCreditStatus";

    //auto generated Id of user credit status
    public static String COLUMN_ID = "id";

    // Total Unique Consumers served
    public static String COLUMN_TOTAL_UNIQUE_CONSUMERS = "uniqueConsumers";

    // DK Kit issued count
    public static String COLUMN_KIT_ISSUED = "kit_issued";

    // DK Kit Downloaded by Consumer count
    public static String COLUMN_KIT_DOWNLOADED = "kit_downloaded";

    // User Referral code
    public static String COLUMN_MY_REFERRAL_CODE = "myReferralCode";

    // Promotional message
    public static String COLUMN_PROMOTIONAL_MESSAGE = "promotionalMessage";

    // Currency code of the user
    public static String COLUMN_CURRENCY_CODE = "currencyCode";

    // Open SR Count
    public static String COLUMN_OPEN_SERVICE_REQUESTS_COUNT = "noOfOpenServiceRequest";


    private static final String DK_CREDIT_STATUS_Create_Table =
            "CREATE TABLE IF NOT EXISTS " + DIGITAL_KIT_CREDIT_STATUS_TABLE +
                    " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_TOTAL_UNIQUE_CONSUMERS + " INTEGER ,"
                    + COLUMN_KIT_ISSUED + " INTEGER ,"
                    + COLUMN_KIT_DOWNLOADED + " INTEGER ,"
                    + COLUMN_OPEN_SERVICE_REQUESTS_COUNT + " INTEGER ,"
                    + COLUMN_MY_REFERRAL_CODE + " TEXT ,"
                    + COLUMN_PROMOTIONAL_MESSAGE + " TEXT ,"
                    + COLUMN_CURRENCY_CODE + " TEXT " +
                    " );";



    public static void createTables(SQLiteDatabase database) {
        database.execSQL(DK_CREDIT_STATUS_Create_Table);

        Log.d(TAG, " created");
    }


    /**
     * Private, unlike the other tables, so this table can only be dropped through reset.
     */
    private static void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + DIGITAL_KIT_CREDIT_STATUS_TABLE);
    }


    /**
     * Drop then create. All stored counts are discarded.
     */
    public static void reset(SQLiteDatabase database) {
        // Dropping the Digital Kit Credit Status table.
        dropTables(database);
        // Creating the required table.
        createTables(database);
    }


    // Reads the given column from the first row of the table, or null if the table is empty.
    public static String getStringColumnValue(String columnFeildName) throws DorbevioException {
        Cursor cursor = null;
        String fetchedValue = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String query = "select * from "
                    + DigitalKitCreditStatusTable.DIGITAL_KIT_CREDIT_STATUS_TABLE;
            // No ORDER BY, so with more than one row, which row comes first is up to SQLite.
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            if (cursor != null && cursor.moveToFirst()) {

                // An unknown column name gives index -1, and reading that throws. INTEGER columns
                // come back as their text form, and a NULL cell returns null.
                fetchedValue = cursor.getString(cursor.getColumnIndex(columnFeildName));

            }
        } finally {
            // Runs on every path, including exceptions. The cursor is closed before the
            // transaction is ended.
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return (fetchedValue);

    }
}
