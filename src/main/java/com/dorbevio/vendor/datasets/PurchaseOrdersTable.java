/*
 * Defines the SQLite schema for purchase orders, with create, drop and reset operations. Each row
 * holds one order's consumer, partner, amount, date parts and current status. The user guid of
 * each row is declared as a foreign key into the user profile table, whose table name and key
 * column come from UserProfileTable constants read when the create statement is built. reset drops
 * and recreates the table, so all stored orders are lost.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class PurchaseOrdersTable {
    private static final String TAG = PurchaseOrdersTable.class.getName();

    public static String PURCHASE_ORDERS_TABLE="Purchase_orders";
    public static String COLUMN_ID="id";

    public static String COLUMN_ORDER_GUID="order_guid";
    public static String COLUMN_ORDER_NAME="order_name";
    public static String COLUMN_MOBILE_NO="mobileNumber";
    public static String COLUMN_CONSUMER_NAME="consumerName";
    public static String COLUMN_ORDER_ID="order_id";
    public static String COLUMN_PURCHASE_TYPE="purchase_type";
    public static String COLUMN_PURCHASE_AMOUNT="purchase_amount";
    public static String COLUMN_PURCHASE_DATE="purchase_date";
    public static String COLUMN_PURCHASE_YEAR="purchase_year";
    public static String COLUMN_PURCHASE_MONTH="purchase_month";
    public static String COLUMN_IS_ACCESSORIES="is_accessories";
    public static String COLUMN_PARTNER_GUID="partner_guid";
    public static String COLUMN_PARTNER_NAME="partner_name";
    public static String COLUMN_PARTNER_LOGO_URL="partner_logo_url";
    public static String COLUMN_FK_USER_GUID="user_guid";
    public static String COLUMN_USER_NAME="user_name";
    public static String COLUMN_ORDER_DK_ID="order_dk_id";
    public static String COLUMN_ORDER_CURRENT_STATUS="order_current_status";


    /**
     * SQLite accepts this statement even if the user profile table does not exist yet, because
     * foreign keys are checked only when rows change. They are enforced only if foreign key
     * support is switched on for the connection.
     */
    private static final String Purchase_Order_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + PURCHASE_ORDERS_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_ORDER_GUID + " TEXT ,"
            + COLUMN_ORDER_NAME + " TEXT ,"
            + COLUMN_MOBILE_NO + " TEXT ,"
            + COLUMN_CONSUMER_NAME + " TEXT ,"
            + COLUMN_ORDER_ID + " TEXT ,"
            + COLUMN_PURCHASE_TYPE + " TEXT ,"
            + COLUMN_PURCHASE_AMOUNT + " REAL ,"
            + COLUMN_PURCHASE_DATE + " REAL ,"
            + COLUMN_PURCHASE_YEAR + " INTEGER ,"
            + COLUMN_PURCHASE_MONTH + " INTEGER ,"
            + COLUMN_IS_ACCESSORIES + " INTEGER ,"
            + COLUMN_PARTNER_GUID + " TEXT ,"
            + COLUMN_PARTNER_NAME + " TEXT ,"
            + COLUMN_PARTNER_LOGO_URL + " TEXT ,"
            + COLUMN_FK_USER_GUID + " TEXT ,"
            + COLUMN_USER_NAME + " TEXT ,"
            + COLUMN_ORDER_DK_ID + " TEXT ,"
            + COLUMN_ORDER_CURRENT_STATUS + " TEXT ,"
            + "FOREIGN KEY ("+COLUMN_FK_USER_GUID+") REFERENCES "+UserProfileTable.USER_PROFILE_TABLE+"("+UserProfileTable.COLUMN_USER_ID_OR_GUID+") "
            + " );";

    public static void createTables(SQLiteDatabase database) {
        database.execSQL(Purchase_Order_Create_Table);
        LOG.d(TAG, " created");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_ORDERS_TABLE);
    }

    /**
     * Dropping first means the create runs against no table, so the new definition replaces any
     * older one instead of being skipped by IF NOT EXISTS.
     */
    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }
}
