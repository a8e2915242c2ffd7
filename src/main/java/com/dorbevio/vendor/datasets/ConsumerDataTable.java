package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

/**
 * Names and schema of the downloaded digital kit data. Each row is linked to a user profile
 * through fk_user_id.
 */
public class ConsumerDataTable {

    private static final String TAG = ConsumerDataTable.class.getName();

    public static String CONSUMER_DATA_TABLE = "ConsumerData";

    /**
     * AUTOINCREMENT means SQLite never hands out an id again after its row is deleted.
     */
    public static String COLUMN_ID = "id";

    // User DB id or GUID
    public static String COLUMN_FK_USER_ID_OR_GUID = "fk_user_id";

    // Digital Kit ID or Code
    public static String COLUMN_DK_CODE = "digital_kit_code";

    // Digital Kit GUID
    public static String COLUMN_DK_GUID = "digital_kit_guid";

    // Digital Kit original location
    public static String COLUMN_DK_LOCATION = "digital_kit_location";

    // Product Serial Number for which the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_SL_NO = "product_sl_no";

    // Product Name for which the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_NAME = "product_name";

    // Purchase Date of DK (Digital Kit).
    public static String COLUMN_PURCHASE_DATE = "purchase_date";

    // Warranty Expiry Date of DK (Digital Kit)
    public static String COLUMN_WARRANTY_EXPIRY_DATE = "warranty_expiry_date";

    // Original / User Chosen Display Image Link , Informs the client local path of the image to be displayed
    public static String COLUMN_DISPLAY_IMAGE_LINK = "display_image_link";

    // Digital Kit brand Logo
    public static String COLUMN_BRAND_LOGO = "brand_logo";

    // Status of the Digital Kit
    public static String COLUMN_DK_STATUS = "digital_kit_status";

    // Digital Kit downloaded date on the customer mobile
    public static String COLUMN_DOWNLOADED_DATE = "downloaded_date";

    // Digital Kit download status
    public static String COLUMN_DK_DOWNLOAD_STATUS = "digital_kit_download_status";

    // Product Category Id of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_CATEGORY_ID = "product_Category_id";

    // Product Category Name of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_CATEGORY_NAME = "product_Category_name";

    // Product Sub Category Id of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_SUB_CATEGORY_ID = "product_sub_category_id";

    // Product Sub Category Name of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_SUB_CATEGORY_NAME = "product_sub_category_name";

    // Product Seller ID of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_SELLER_ID = "product_seller_id";

    /**
     * Stored as TEXT. In the create statement it sits between seller code and seller name rather
     * than in declaration order, so read it by name.
     */
    public static String COLUMN_TENANT_ID = "tenant_id";

    // Product Seller Code of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_SELLER_CODE = "product_seller_code";

    // Product Seller Name of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_SELLER_NAME = "product_seller_name";

    // Product Seller Manufacturer of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_MANUFACTURER = "product_manufacturer";

    // Product Seller Manufacturer ID of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_MANUFACTURER_ID = "product_manufacturer_id";

    // Product Model Number of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_MODEL_NUMBER = "product_model_number";

    // Menu String
    public static String COLUMN_MENU_STR = "menu_str";

    // DK meta type
    public static String COLUMN_DK_TYPE = "dk_type";

    // Product Price of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_PRICE = "product_price";

    // Product Description of the DK (Digital Kit) Details are getting downloaded
    public static String COLUMN_PRODUCT_DESCRIPTION = "product_description";

    // Product Currency Code, Digital Kit informs the client regarding the Product Currency
    public static String COLUMN_DK_CURRENCY_CODE = "dk_currency_code";

    //Service Request Last sync time.
    public static String COLUMN_SR_LAST_SYNC_TIME = "sr_last_sync_time";

    //Additional Info
    public static String COLUMN_DIGITAL_KIT_ADDITIONAL_INFO = "additional_info";

    //Consumer Name.
    public static String COLUMN_CONSUMER_NAME = "consumer_name";

    //Consumer Mobile number.
    public static String COLUMN_CONSUMER_MOBILE_NUM = "consumer_mobile";

    //Created time
    public static String COLUMN_CREATED_TIME = "created_time";

    //Updated time
    public static String COLUMN_UPDATED_TIME = "updated_time";

    // Product Digital Kit Warranty period
    public static String COLUMN_WARRANTY_PERIOD = "warranty_period";




    /**
     * The foreign key points at the user profile table's id-or-guid column, and both columns are
     * TEXT. SQLite checks this reference only on inserts and updates, and only while foreign key
     * enforcement is switched on for the connection. The table can therefore be created before the
     * user profile table exists. IF NOT EXISTS keeps an older schema until reset runs.
     */
    private static final String ConsumerData_Create_Table =
            "CREATE TABLE IF NOT EXISTS " + CONSUMER_DATA_TABLE +
                    " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_FK_USER_ID_OR_GUID + " TEXT ,"
                    + COLUMN_DK_GUID + " TEXT ,"
                    + COLUMN_DK_CODE + " TEXT ,"
                    + COLUMN_DK_LOCATION + " TEXT ,"
                    + COLUMN_PRODUCT_SL_NO + " TEXT ,"
                    + COLUMN_PRODUCT_NAME + " TEXT ,"
                    + COLUMN_PURCHASE_DATE + " REAL ,"
                    + COLUMN_WARRANTY_EXPIRY_DATE + " REAL ,"
                    + COLUMN_DISPLAY_IMAGE_LINK + " TEXT ,"
                    + COLUMN_BRAND_LOGO + " TEXT ,"
                    + COLUMN_DK_STATUS + " INTEGER ,"
                    + COLUMN_DOWNLOADED_DATE + " REAL ,"
                    + COLUMN_DK_DOWNLOAD_STATUS + " INTEGER ,"
                    + COLUMN_PRODUCT_CATEGORY_ID + " TEXT ,"
                    + COLUMN_PRODUCT_CATEGORY_NAME + " TEXT ,"
                    + COLUMN_PRODUCT_SUB_CATEGORY_ID + " TEXT ,"
                    + COLUMN_PRODUCT_SUB_CATEGORY_NAME + " TEXT ,"
                    + COLUMN_PRODUCT_SELLER_ID + " TEXT ,"
                    + COLUMN_PRODUCT_SELLER_CODE + " TEXT ,"
                    + COLUMN_TENANT_ID + " TEXT ,"
                    + COLUMN_PRODUCT_SELLER_NAME + " TEXT ,"
                    + COLUMN_PRODUCT_MANUFACTURER + " TEXT ,"
                    + COLUMN_PRODUCT_MANUFACTURER_ID + " TEXT ,"
                    + COLUMN_PRODUCT_MODEL_NUMBER + " TEXT ,"
                    + COLUMN_MENU_STR + " TEXT ,"
                    + COLUMN_DIGITAL_KIT_ADDITIONAL_INFO + " TEXT,"
                    + COLUMN_DK_TYPE + " INTEGER ,"
                    + COLUMN_PRODUCT_PRICE + " REAL ,"
                    + COLUMN_PRODUCT_DESCRIPTION + " TEXT ,"
                    + COLUMN_DK_CURRENCY_CODE + " TEXT ,"
                    + COLUMN_CONSUMER_NAME + " TEXT ,"
                    + COLUMN_CONSUMER_MOBILE_NUM + " TEXT ,"
                    + COLUMN_SR_LAST_SYNC_TIME + " REAL ,"
                    + COLUMN_CREATED_TIME + " REAL ,"
                    + COLUMN_UPDATED_TIME + " REAL ,"
                    + COLUMN_WARRANTY_PERIOD + " REAL ,"
                    + "FOREIGN KEY (" + COLUMN_FK_USER_ID_OR_GUID + ") REFERENCES " + UserProfileTable.USER_PROFILE_TABLE + "(" + UserProfileTable.COLUMN_USER_ID_OR_GUID + ")"
                    +
            " );";



    /**
     * Can be called repeatedly. An existing table is left unchanged.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(ConsumerData_Create_Table);

        LOG.d(TAG, " created");
    }


    /**
     * Removes only this table. User profile rows are untouched.
     */
    public static void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + CONSUMER_DATA_TABLE);
    }


    /**
     * Drop runs first so that create builds the table from the current statement. All kit rows are
     * lost.
     */
    public static void reset(SQLiteDatabase database) {
        // Dropping the Consumer Data table.
        dropTables(database);
        // Creating the required table.
        createTables(database);
    }
}
