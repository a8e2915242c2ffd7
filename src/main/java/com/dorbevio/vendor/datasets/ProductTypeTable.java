/*
 * Defines the SQLite schema for the product type table, with an auto-incremented id, a REAL type
 * id and a text name, and creates, drops or rebuilds it on the given database.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProductTypeTable {
    private static final String TAG = ProductTypeTable.class.getName();

    public static String PRODUCT_TYPE_TABLE="ProductType";
    public static String COLUMN_ID = "id";
    public static String COLUMN_PRODUCT_TYPE_ID = "product_type_id";
    public static String COLUMN_PRODUCT_NAME = "product_name";

    private static final String ProductType_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + PRODUCT_TYPE_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_PRODUCT_TYPE_ID + " REAL ,"
            + COLUMN_PRODUCT_NAME + " TEXT "
            + " );";

    public static void createTables(SQLiteDatabase database) {
        database.execSQL(ProductType_Create_Table);
        Log.d(TAG, " created");
    }

    /**
     * This method is private, so outside code can drop this table only through reset, which
     * recreates it right away.
     */
    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TYPE_TABLE);
    }

    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }
}
