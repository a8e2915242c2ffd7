/*
 * Defines a SQLite table of issued product records: product type, category and brand ids, model
 * and serial numbers, purchase date, warranty period, customer contact fields, amounts and local
 * paths of invoice, warranty and product pictures. createTables builds the table if it is absent.
 * The drop step is private, so outside code can clear the table only through reset, which drops it
 * and then recreates it.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IssuedKitDetailsTable
{
	private static final String	TAG = IssuedKitDetailsTable.class.getName();

	public static String ISSUED_KIT_DETAILS_TABLE = "IssuedKitDetails";
	public static String COLUMN_ID = "id";
	public static String COLUMN_PROD_TYPE_ID = "product_type_id";
	public static String COLUMN_PROD_CATEGORY_ID = "product_category_id";
	public static String COLUMN_BRAND_ID = "brand_id";
	public static String COLUMN_MODEL_NO = "model_no";
	public static String COLUMN_SL_NO = "sl_no";
	public static String COLUMN_PURCHASE_DATE = "purchase_date";
	public static String COLUMN_WARRANTY_PERIOD = "warranty_period";
	public static String COLUMN_CUSTOMER_NAME = "customer_name";
	public static String COLUMN_CUSTOMER_MOBILE_NO = "customer_mobile_no";
	public static String COLUMN_CUSTOMER_EMAILID = "customer_email_id";
    public static String COLUMN_AMOUNT = "amount";
    public static String COLUMN_TAX_AMOUNT = "tax_amount";
    public static String COLUMN_INVOICE_PIC_PATH = "invoice_pic_path";
    public static String COLUMN_WARRANTY_PIC_PATH = "warranty_pic_path";
    public static String COLUMN_PRODUCT_PIC_PATH = "product_pic_path";

    /**
     * The amount and tax amount columns are TEXT, so SQLite compares and sorts them as text, and
     * '9' sorts after '10'. purchase_date has REAL affinity, so a whole number stored there is
     * kept as a floating point value.
     */
    private static final String ISSUED_KIT_DETAILS_Create_Table = "CREATE TABLE IF NOT EXISTS " + ISSUED_KIT_DETAILS_TABLE + " ("
	        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	        + COLUMN_PROD_TYPE_ID + " TEXT ,"
	        + COLUMN_PROD_CATEGORY_ID + " TEXT ,"
	        + COLUMN_BRAND_ID + " TEXT ,"
	        + COLUMN_MODEL_NO + " TEXT, "
	        + COLUMN_SL_NO + " TEXT, "
	        + COLUMN_PURCHASE_DATE + " REAL, "
	        + COLUMN_WARRANTY_PERIOD + " INTEGER, "
	        + COLUMN_CUSTOMER_NAME + " TEXT, "
	        + COLUMN_CUSTOMER_MOBILE_NO + " TEXT, "
	        + COLUMN_CUSTOMER_EMAILID + " TEXT, "
            + COLUMN_AMOUNT + " TEXT, "
            + COLUMN_TAX_AMOUNT + " TEXT, "
            + COLUMN_INVOICE_PIC_PATH + " TEXT, "
            + COLUMN_WARRANTY_PIC_PATH + " TEXT, "
            + COLUMN_PRODUCT_PIC_PATH + " TEXT "
	        + " );";

    public static void createTables(final SQLiteDatabase database)
    {
	    database.execSQL(ISSUED_KIT_DETAILS_Create_Table);
	    Log.d(TAG, " created");
    }

    /**
     * Private; reached only through reset.
     */
    private static void dropTables(final SQLiteDatabase database)
    {
	    database.execSQL("DROP TABLE IF EXISTS " + ISSUED_KIT_DETAILS_TABLE);
    }

    /**
     * Order matters: the create step uses IF NOT EXISTS, so running it first would keep the old
     * table and its rows.
     */
    public static void reset(final SQLiteDatabase database)
    {
	    dropTables(database);
	    createTables(database);
    }

}
