/*
 * Holds the Brand table's name and column names and creates, drops or rebuilds the table;
 * BrandProductMapping references its brand_id column.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BrandTable {

    private static final String TAG = BrandTable.class.getName();

    public static String BRAND_TABLE = "Brand";

    public static String COLUMN_ID = "id";// id
    public static String COLUMN_BRAND_ID = "brand_id";// brand_id
    public static String COLUMN_BRAND_NAME = "brand_name";// brand_name

    /**
     * id is the auto-increment key, while brand_id is a separate REAL column with no uniqueness
     * constraint.
     */
    private static final String Brand_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + BRAND_TABLE
            + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_BRAND_ID + " REAL ,"
            + COLUMN_BRAND_NAME + " TEXT "

            + " );";

    public static void createTables(SQLiteDatabase database) {

        database.execSQL(Brand_Create_Table);
        Log.d(TAG, " created");
    }

    private static void dropTables(SQLiteDatabase database) {

        database.execSQL("DROP TABLE IF EXISTS " + BRAND_TABLE);

    }


    /**
     * Drops then recreates the table, discarding every stored brand.
     */
    public static void reset(SQLiteDatabase database) {

        dropTables(database);
        createTables(database);

    }
}
