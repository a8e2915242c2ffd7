/*
 * Defines the BrandProductMapping table, which links brand ids to product category type ids, and
 * creates, drops or rebuilds it on a given SQLiteDatabase. The create statement names BrandTable
 * and ProductCategoryTable through their constants, so those constants must match the real table
 * and column names.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BrandProductCategoryMappingTable {

    private static final String TAG = BrandProductCategoryMappingTable.class.getName();

    public static String BRAND_PRODUCT_MAPPING_TABLE = "BrandProductMapping";

    public static String COLUMN_ID = "id";// COLUMN_ID id
    public static String COLUMN_FK_BRAND_ID = "fk_brand_id";// Brand table brand_id key
    public static String COLUMN_FK_PRODUCT_CATEGORY_TYPE_ID = "fk_product_category_type_id";// product_category table category_type_id key

    /**
     * Both link columns are REAL and each carries a FOREIGN KEY clause, which SQLite enforces only
     * when foreign-key support is on for the connection. IF NOT EXISTS makes the create a no-op
     * when the table already exists.
     */
    private static final String BrandProductMapping_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + BRAND_PRODUCT_MAPPING_TABLE
            + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_FK_BRAND_ID + " REAL ,"
            + COLUMN_FK_PRODUCT_CATEGORY_TYPE_ID + " REAL ,"

            + "FOREIGN KEY (" + COLUMN_FK_BRAND_ID + ") REFERENCES " + BrandTable.BRAND_TABLE + "(" + BrandTable.COLUMN_BRAND_ID + ")"
            + " ,FOREIGN KEY (" + COLUMN_FK_PRODUCT_CATEGORY_TYPE_ID + ") REFERENCES " + ProductCategoryTable.PRODUCT_CATEGORY_TABLE + "(" + ProductCategoryTable.COLUMN_CATEGORY_TYPE_ID + ") "
            + " );";


    public static void createTables(SQLiteDatabase database) {

        database.execSQL(BrandProductMapping_Create_Table);
        Log.d(TAG, " created");
    }

    private static void dropTables(SQLiteDatabase database) {

        database.execSQL("DROP TABLE IF EXISTS " + BRAND_PRODUCT_MAPPING_TABLE);

    }


    /**
     * Drops before creating, so every mapping row is lost; since the create uses IF NOT EXISTS,
     * the drop is what forces the current schema to be applied.
     */
    public static void reset(SQLiteDatabase database) {

        dropTables(database);
        createTables(database);

    }
}
