/*
 * Defines the SQLite schema for the product schedule event table, with static operations that
 * build, remove and rebuild it on a database the caller passes in. The create statement is built
 * once, when the class initializes, from the column-name fields. reset runs drop and then create,
 * so the table comes back empty.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class ProductShceduleEventTable {
    private static final String TAG = ProductShceduleEventTable.class.getName();

    public static String PRODUCT_SCHEDULE_EVENT_TABLE = "ProductScheduleEventTable";
    public static String COLUMN_ID = "id";

    public static String COLUMN_PRODUCT_GUID = "product_guid";
    public static String COLUMN_PRODUCT_SCHEDULE_DURATION_GUID = "scheduale_duration";
    public static String COLUMN_PRODUCT_SCHEDULE_ORDER_NAME = "schedule_order_name";
    public static String COLUMN_PRODUCT_SCHEDULE_MESSAGE = "schedule_message";


    /**
     * Columns declared REAL get REAL affinity in SQLite, so text that looks numeric is stored as a
     * number.
     */
    private static final String Product_Schedule_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + PRODUCT_SCHEDULE_EVENT_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PRODUCT_GUID + " TEXT ,"
            + COLUMN_PRODUCT_SCHEDULE_DURATION_GUID + " REAL ,"
            + COLUMN_PRODUCT_SCHEDULE_ORDER_NAME + " REAL ,"
            + COLUMN_PRODUCT_SCHEDULE_MESSAGE + " TEXT "
            + " );";


    public static void createTables(SQLiteDatabase database) {
        database.execSQL(Product_Schedule_Create_Table);
        LOG.d(TAG, " created");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_SCHEDULE_EVENT_TABLE);
    }

    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }
}
