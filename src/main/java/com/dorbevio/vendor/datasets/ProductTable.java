/*
 * Defines the SQLite schema for the product table: public column-name fields that other code can
 * use in queries, one create statement built from them at class initialization, and create, drop
 * and reset operations. The flag columns are declared INTEGER and the amount and creation time
 * REAL, so callers choose how to encode values when they write them. reset drops the table before
 * creating it, which discards every row.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class ProductTable {
    private static final String TAG = ProductTable.class.getName();

    public static String PRODUCT_TABLE = "ProductTable";
    public static String COLUMN_ID = "id";

    public static String COLUMN_PRODUCT_GUID = "product_guid";
    public static String COLUMN_PRODUCT_CATEGORY_GUID = "product_category_guid";
    public static String COLUMN_PRODUCT_CATEGORY_NAME = "product_category_name";
    public static String COLUMN_PRODUCT_SUB_CATEGORY_GUID = "product_sub_category_guid";
    public static String COLUMN_PRODUCT_SUB_CATEGORY_NAME = "product_sub_category_name";
    public static String COLUMN_PRODUCT_MANUFACTURER_GUID = "manufacturer_guid";
    public static String COLUMN_PRODUCT_MANUFACTURER_NAME = "manufacturer_name";
    public static String COLUMN_PRODUCT_MODEL_NO = "model_no";
    public static String COLUMN_WARRANTY_PERIOD = "warranty_period";
    public static String COLUMN_IS_ELIGIBLE_FOR_TEST_DRIVE = "is_eligible_for_test_drive";
    public static String COLUMN_IS_PORTABLE = "is_portable";
    public static String COLUMN_PRODUCT_AMOUNT = "product_amount";
    public static String COLUMN_CREATED_DATE_TIME = "created_date_time";
    public static String COLUMN_PRODUCT_DESCRIPTION = "prod_desc";
    public static String COLUMN_IS_PRODUCT_DISCOVERABLE = "product_discoverable";
    public static String COLUMN_PRODUCT_STATUS = "prod_status" ;
    public static String COLUMN_PRODUCT_IMAGE_URL = "prod_image_url";
    public static String COLUMN_NOTIFY_TITLE = "schedule_notify_title";
    public static String COLUMN_NOTIFY_RUNS_AT = "schedule_notify_runs_at";


    /**
     * The order of columns here, not the order of the fields above, sets their positions in a
     * SELECT * result. For example, the notify title and runs-at columns come right after the
     * manufacturer guid, so cursor reads by index must follow this list.
     */
    private static final String Product_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + PRODUCT_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PRODUCT_GUID + " TEXT ,"
            + COLUMN_PRODUCT_CATEGORY_GUID + " TEXT ,"
            + COLUMN_PRODUCT_CATEGORY_NAME + " TEXT ,"
            + COLUMN_PRODUCT_SUB_CATEGORY_GUID + " TEXT ,"
            + COLUMN_PRODUCT_SUB_CATEGORY_NAME + " TEXT ,"
            + COLUMN_PRODUCT_MANUFACTURER_GUID + " TEXT ,"
            + COLUMN_NOTIFY_TITLE + " TEXT ,"
            + COLUMN_NOTIFY_RUNS_AT + " TEXT ,"
            + COLUMN_PRODUCT_MANUFACTURER_NAME + " TEXT ,"
            + COLUMN_PRODUCT_MODEL_NO + " TEXT ,"
            + COLUMN_PRODUCT_IMAGE_URL + " TEXT ,"
            + COLUMN_PRODUCT_DESCRIPTION + " TEXT ,"
            + COLUMN_WARRANTY_PERIOD + " INTEGER ,"
            + COLUMN_IS_ELIGIBLE_FOR_TEST_DRIVE + " INTEGER ,"
            + COLUMN_IS_PORTABLE + " INTEGER ,"
            + COLUMN_IS_PRODUCT_DISCOVERABLE + " INTEGER ,"
            + COLUMN_PRODUCT_STATUS + " INTEGER ,"
            + COLUMN_PRODUCT_AMOUNT + " REAL ,"
            + COLUMN_CREATED_DATE_TIME + " REAL "
            + " );";


    /**
     * IF NOT EXISTS makes this call a no-op on an existing table, so a table built from an older
     * schema keeps its old columns until reset is used. The log line runs only after execSQL
     * returns, because execSQL throws when a statement fails.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(Product_Create_Table);
        LOG.d(TAG, " created");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TABLE);
    }

    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }


}
