/*
 * Defines the SQLite schema for purchase order tracking entries, and creates, drops or rebuilds
 * the table. Each entry holds a response id, status, message and creation time for one order. Its
 * order guid column is declared as a foreign key to the order guid column of PurchaseOrdersTable
 * and is not unique, so several tracking rows can point at one order.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class PurchaseTrackingStatusTable {
    private static final String TAG = PurchaseTrackingStatusTable.class.getName();

    public static String PURCHASE_ORDERS_TRACKING_TABLE="Purchase_orders_tracking";
    public static String COLUMN_ID="id";

    public static String COLUMN_FK_ORDER_GUID="order_guid";
    public static String COLUMN_ORDER_NAME="order_name";
    public static String COLUMN_ORDER_ID="order_id";
    public static String COLUMN_RESPONSE_ID="response_id";
    public static String COLUMN_RESPONSE_STATUS="response_status";
    public static String COLUMN_RESPONSE_MESSAGE="response_message";
    public static String COLUMN_RESPONSE_CREATED_TIME="response_created_time";


    /**
     * The response message column is placed after the creation time here, so it is the last column
     * in a SELECT * result.
     */
    private static final String Purchase_Order_Tracking_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + PURCHASE_ORDERS_TRACKING_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_FK_ORDER_GUID + " TEXT ,"
            + COLUMN_ORDER_NAME + " TEXT ,"
            + COLUMN_ORDER_ID + " TEXT ,"
            + COLUMN_RESPONSE_ID + " TEXT ,"
            + COLUMN_RESPONSE_STATUS + " TEXT ,"
            + COLUMN_RESPONSE_CREATED_TIME + " REAL ,"
            + COLUMN_RESPONSE_MESSAGE + " TEXT ,"
            + "FOREIGN KEY ("+COLUMN_FK_ORDER_GUID+") REFERENCES "+PurchaseOrdersTable.PURCHASE_ORDERS_TABLE+"("+PurchaseOrdersTable.COLUMN_ORDER_GUID+") "
            + " );";

    public static void createTables(SQLiteDatabase database) {
        database.execSQL(Purchase_Order_Tracking_Create_Table);
        LOG.d(TAG, " created");
    }

    /**
     * Only this table is dropped; the purchase orders table it refers to is left as it is.
     */
    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_ORDERS_TRACKING_TABLE);
    }

    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }
}
