/*
 * Defines the SQLite schema for service requests. Each row holds identifiers, subject, message and
 * amount, consumer and service type details, product and creator display data, and audit fields
 * for tenant, user, creator, updater and dates. The public column-name fields serve both the
 * create statement, built once at class initialization, and other code that reads or writes rows.
 * createTables, dropTables and reset each run single statements on the database passed in.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class ServiceRequestTable {
    private static final String TAG = ServiceRequestTable.class.getName();

    /**
     * These fields are not final, but the create statement has already copied their values.
     * Changing one later alters only the names that other code and dropTables use, not the schema
     * that gets created.
     */
    public static String SERVICE_REQUEST_TABLE = "ServiceRequestTable";
    public static String COLUMN_ID = "id";
    public static String COLUMN_SERVICE_REQUEST_GUID = "guid";
    public static String COLUMN_SERVICE_REQUEST_SRN = "srn";
    public static String COLUMN_SERVICE_REQUEST_SUBJECT = "subject";
    public static String COLUMN_SERVICE_REQUEST_MESSAGE = "message";
    public static String COLUMN_SERVICE_REQUEST_AMOUNT = "amount";
    public static String COLUMN_DK_GUID = "dk_guid";
    public static String COLUMN_CONSUMER_NAME = "consumer_name";
    public static String COLUMN_CONSUMER_MOBILE_NUMBER = "consumer_mobile_number";
    public static String COLUMN_CONSUMER_GUID = "consumer_guid";
    public static String COLUMN_SR_STATUS = "sr_status";
    public static String COLUMN_SERVICE_TYPE_GUID = "service_type_guid";
    public static String COLUMN_SERVICE_TYPE_NAME = "service_type_name";
    public static String COLUMN_PRODUCT_NAME = "product_name";
    public static String COLUMN_PRODUCT_IMAGE_URL = "product_image";
    public static String COLUMN_CREATED_BY_NAME = "created_by_name";
    public static String COLUMN_CREATED_BY_IMAGE = "created_by_image";


    public static String COLUMN_TENANT_ID = "tenant_id";
    public static String COLUMN_USER_ID = "user_id";
    public static String COLUMN_CREATED_BY = "created_by";
    public static String COLUMN_UPDATED_BY = "updated_by";
    public static String COLUMN_CREATED_DATE = "created_date";
    public static String COLUMN_UPDATED_DATE = "updated_date";



    /**
     * sr_status is declared INTEGER while the created and updated dates are REAL, so the dates
     * take REAL affinity. For example, an integer such as 1700 written there reads back as 1700.0.
     */
    private static final String ServiceRequest_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + SERVICE_REQUEST_TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_SERVICE_REQUEST_GUID + " TEXT ,"
            + COLUMN_SERVICE_REQUEST_SRN + " TEXT ,"
            + COLUMN_SERVICE_REQUEST_SUBJECT + " TEXT ,"
            + COLUMN_SERVICE_REQUEST_MESSAGE + " TEXT ,"
            + COLUMN_SERVICE_REQUEST_AMOUNT + " REAL ,"
            + COLUMN_DK_GUID + " TEXT ,"
            + COLUMN_CONSUMER_NAME + " TEXT ,"
            + COLUMN_CONSUMER_MOBILE_NUMBER + " TEXT ,"
            + COLUMN_CONSUMER_GUID + " TEXT ,"
            + COLUMN_SR_STATUS + " INTEGER ,"
            + COLUMN_SERVICE_TYPE_GUID + " TEXT ,"
            + COLUMN_SERVICE_TYPE_NAME + " TEXT ,"
            + COLUMN_PRODUCT_NAME + " TEXT ,"
            + COLUMN_PRODUCT_IMAGE_URL + " TEXT ,"
            + COLUMN_CREATED_BY_NAME + " TEXT ,"
            + COLUMN_CREATED_BY_IMAGE + " TEXT ,"
            + COLUMN_TENANT_ID + " TEXT ,"
            + COLUMN_USER_ID + " TEXT ,"
            + COLUMN_CREATED_BY + " TEXT ,"
            + COLUMN_UPDATED_BY + " TEXT ,"
            + COLUMN_CREATED_DATE + " REAL ,"
            + COLUMN_UPDATED_DATE + " REAL "
            + " );";


    /**
     * The log tag is the fully qualified class name, and the line is logged only after the
     * statement succeeds.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(ServiceRequest_Create_Table);
        LOG.d(TAG, " created");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SERVICE_REQUEST_TABLE);
    }

    /**
     * Dropping an AUTOINCREMENT table also removes its entry in sqlite_sequence, so after reset
     * the id sequence starts over and the first new row gets id 1.
     */
    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }
}
